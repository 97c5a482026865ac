/*
 * Supplies Fresco's bitmap memory-cache limits, sized from the app's memory class. get delegates
 * to getMemoryCacheParams, which pairs a byte budget from calculateCacheSize with an entry limit:
 * 56 entries on Lollipop and later, 256 before. The eviction-queue limits and the single-entry
 * size are left at Integer.MAX_VALUE.
 */
package com.yixia.videoeditor.commom.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier{
    private ActivityManager activityManager;
    
    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

	public MemoryCacheParams getMemoryCacheParams(){
        final int MAX_CACHE_ITEMS = 256;
        final int MAX_EVICTION_QUEUE_ITEMS = Integer.MAX_VALUE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Arguments follow MemoryCacheParams order: max cache bytes, max entries,
            // eviction-queue bytes, eviction-queue entries, max single-entry bytes.
            return new MemoryCacheParams(
                calculateCacheSize(), 56, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        return new MemoryCacheParams(
                calculateCacheSize(), MAX_CACHE_ITEMS,MAX_EVICTION_QUEUE_ITEMS,
                MAX_EVICTION_QUEUE_ITEMS, MAX_EVICTION_QUEUE_ITEMS);
    }

    @Override
    public Object get() {
        return getMemoryCacheParams();
    }

    private int calculateCacheSize(){
        final int MAX_MEMORY_CACHE_SIZE = Integer.MAX_VALUE;
        final int LOW_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE = 1024 * 1024 * 32; // 32M
        final int MID_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE = 1024 * 1024 * 64; // 64M
        final int HIGH_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE = 1024 * 1024 * 8; // 8M
        final int LOW_MEMORY_MAX_CACHE_SIZE = 1024 * 1024 * 4; // 4M
        final int MID_MEMORY_MAX_CACHE_SIZE = 1024 * 1024 * 6; // 6M
        
        // The memory class is in megabytes, so a class of 128 becomes 128 MB in bytes.
        final int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB,
                MAX_MEMORY_CACHE_SIZE);
        // Tiers: under 32 MB gives 4 MB, under 64 MB gives 6 MB, Gingerbread or older gives 8 MB,
        // and anything else gets a quarter; e.g. a 192 MB class yields 48 MB.
        if(maxMemory < LOW_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE){
            return LOW_MEMORY_MAX_CACHE_SIZE;
        } else if(maxMemory < MID_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE){
            return MID_MEMORY_MAX_CACHE_SIZE;
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
            return HIGH_MEM_THRESHOLD_MAX_MEMORY_CACHE_SIZE;
        } else {
            return maxMemory / 4;
        }
    }
}
