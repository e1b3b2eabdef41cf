/*
 * Robolectric tests cover the share dialog that home shows when it is started with the shareApp
 * extra. shareDialog() starts such a home and returns the latest dialog. vkShare() goes through
 * the VK button, the VKLogin screen and back home to the VK post dialog. There it checks the text
 * and logo, presses the given button and returns the logo bitmap. The Facebook test checks its own
 * dialog, and that the share dialog's positive button closes it without starting a screen.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.vk.VKLogin;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Home as the placed order's OK button opens it, with its share dialog. */
    private static AlertDialog shareDialog(HomeActivity home) {
        Intent intent = new Intent(home, HomeActivity.class).putExtra("shareApp", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The dialog appears during setup, so the latest dialog right after building the activity
        // is the share one.
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** VK on the share dialog: signs in and comes home to the VK share dialog; returns its logo. */
    private static Bitmap vkShare(HomeActivity home, int button) {
        AlertDialog share = shareDialog(home);
        share.findViewById(R.id.iv_share_vk).performClick();
        assertFalse(share.isShowing());
        // VKLogin is expected to be finishing already and to have started home again.
        VKLogin vk = Device.next(home, VKLogin.class);
        assertTrue(vk.isFinishing());
        Device.next(vk, HomeActivity.class);
        // Idling the main looper runs the posted work that shows the VK post dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog post = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The post dialog's custom area holds one layout: its first child is the text and its
        // second the logo.
        ViewGroup layout = (ViewGroup) ((ViewGroup) post.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Spark\nshop.example\n#spark", ((TextView) layout.getChildAt(0)).getText().toString());
        ImageView logo = (ImageView) layout.getChildAt(1);
        assertEquals(0xFFFF9800, Device.colour(logo));
        // The bitmap is taken before the button press so the caller can check afterwards that it
        // was recycled.
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        post.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isShowing());
        return bitmap;
    }

    @Test
    public void vkSignsInAndPostsTheLogo() throws Exception {
        HomeActivity home = Device.clientHome();
        // Both the positive and the negative button must recycle the logo bitmap. The second call
        // repeats the whole flow on the same home.
        assertTrue(vkShare(home, DialogInterface.BUTTON_POSITIVE).isRecycled());
        assertTrue(vkShare(home, DialogInterface.BUTTON_NEGATIVE).isRecycled());
    }

    @Test
    public void facebookSharesTheLinkAndLaterCloses() throws Exception {
        HomeActivity home = Device.clientHome();
        AlertDialog share = shareDialog(home);
        // The Facebook button closes the share dialog and opens one titled Facebook whose message
        // carries the link text.
        share.findViewById(R.id.iv_share_fb).performClick();
        assertFalse(share.isShowing());
        AlertDialog facebook = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Facebook", shadowOf(facebook).getTitle().toString());
        assertEquals("Spark\nhttps://shop.example\n#spark", shadowOf(facebook).getMessage().toString());

        share = shareDialog(home);
        // A fresh share dialog's positive button closes it, and no screen is started from home.
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }
}
