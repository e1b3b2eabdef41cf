// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): shows what would be shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public static void show(Activity activity, ShareLinkContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage(content.getContentTitle() + "\n" + content.getContentUrl()
                        + "\n" + content.getContentDescription())
                .setPositiveButton("OK", null)
                .show();
    }
}
