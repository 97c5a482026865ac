/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.component.dummy.DummyReceiver (RePlugin
 * is not served by any registry): a receiver that ignores what it receives, used in place of
 * receivers that cannot be loaded.
 */
package com.qihoo360.replugin.component.dummy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DummyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
