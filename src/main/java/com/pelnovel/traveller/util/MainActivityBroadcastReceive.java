/*
 * Base receiver whose onReceive hands every broadcast straight to handleReceive, which each
 * subclass implements.
 */
package com.pelnovel.traveller.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MainActivityBroadcastReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent);
    }

    protected abstract void handleReceive(Context context, Intent intent);
}
