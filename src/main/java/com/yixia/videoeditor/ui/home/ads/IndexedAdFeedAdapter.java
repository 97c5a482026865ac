/*
 * Merges ad items into a feed list by keyed position without removing any feed, changing the list
 * in place.
 */
package com.yixia.videoeditor.ui.home.ads;

import android.util.SparseArray;

import com.yixia.videoeditor.po.POFeed;

import java.util.ArrayList;
import java.util.List;

public class IndexedAdFeedAdapter extends AdFeedAdapter {
    @Override
    public List<POFeed> mergeAds(List<POFeed> feeds, SparseArray<POFeed> insertAds) {
        if (insertAds == null || insertAds.size() == 0) {
            return feeds;
        }

        List<POFeed> out = null;
        int temp;
        // With no feed list the ads alone are returned in ascending key order.
        if (feeds == null) {
            out = new ArrayList<>();
            for (int i = 0; i < insertAds.size(); i++) {
                out.add(insertAds.valueAt(i));
            }
        } else {
            for (int i = 0; i < insertAds.size(); i++) {
                temp = insertAds.keyAt(i);
                // Each insert shifts later positions: [A,B] with {-2:X, 2:Y} gives [X,Y,A,B]. Key
                // 0 and negatives other than -1 and -2 are dropped.
                if (temp != -1 && temp <= feeds.size()) { // -1 或超出列表范围时追加到末尾
                    if (temp == -2) { // -2 插到开头
                        feeds.add(0, insertAds.valueAt(i));
                    } else if (temp > 0) {
                        feeds.add(temp - 1, insertAds.valueAt(i));
                    }
                } else {
                    feeds.add(insertAds.valueAt(i));
                }
            }
            out = feeds;
        }

        return out;
    }

}
