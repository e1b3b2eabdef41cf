// Stand-in for the VK SDK (a sign-in service that is not rebuilt here); it tracks no activities.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public final class VKUIHelper {

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
