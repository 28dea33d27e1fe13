/*
 * Sends activity results to the fragment that started the request, and through handleResult to
 * every nested child fragment beneath it.
 */
package com.pelnovel.traveller.util;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentManager fm = getSupportFragmentManager();
        // 高16位为发起请求的fragment序号加1
        int index = requestCode >> 16;
        // Zero in the upper bits means the request came from the Activity itself, which this
        // override leaves unhandled. Example: requestCode 0x20005 gives index 2, so fragment 1 of
        // getFragments() is chosen and receives code 5.
        if (index == 0) {

        } else {
            index--;
            // Null fragment lists, negative indexes and indexes past the end of the list are
            // skipped without a log.
            if (fm.getFragments() == null || index < 0) {
            } else if (index >= fm.getFragments().size()) {
            } else {
                Fragment frag = fm.getFragments().get(index);
                if (frag == null) {
                    Log.w(TAG,
                            "Activity result no fragment exists for index: 0x"
                                    + Integer.toHexString(requestCode));
                } else {
                    handleResult(frag, requestCode, resultCode, data);
                }
            }
        }
    }

    private void handleResult(Fragment frag, int requestCode, int resultCode,
                              Intent data) {
        // The low 16 bits are the code the fragment passed itself; each child fragment is then
        // visited recursively with the same masked code.
        frag.onActivityResult((requestCode & 0xffff), resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }
}
