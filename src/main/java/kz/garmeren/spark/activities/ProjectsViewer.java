/*
 * Runs a full-screen slideshow of project images held as byte arrays in App.getStaticDataBase().
 * Opening it cancels the app's inactivity countdown; tapping the image restarts that countdown and
 * closes the screen. A self-reposting Runnable picks a random image every 5 seconds, avoiding an
 * immediate repeat, and hands the decoded bitmap to ImageViewAnimatedChange. That method fades the
 * old image out and the new one in. onDestroy removes the pending Runnable so the loop stops with
 * the activity.
 */
package kz.garmeren.spark.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;

public class ProjectsViewer extends FragmentActivity {
    /**
     * Encoded image bytes, decoded to a new Bitmap each time one is shown rather than kept
     * decoded.
     */
    private ArrayList<byte[]> images = new ArrayList<>();
    private ImageView imageView;
    private FrameLayout frameLayout;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_viewer);
        // Stops the idle countdown while the slideshow plays; it is started again only when the
        // user taps to leave.
        App.getMyCountDownTimer().cancel();
        images.addAll(App.getStaticDataBase().getProjectImages());

        imageView = (ImageView) findViewById(R.id.imageSwitcher);
        frameLayout = (FrameLayout) findViewById(R.id.frame);

        runnable = new Runnable() {
            long interval = 5000L;
            int index = 0;
            Random random = new Random();
            int lastIndex = 0;

            @Override
            public void run() {
                // Needs at least one image, since Random.nextInt(0) throws
                // IllegalArgumentException on an empty list.
                index = random.nextInt(images.size());
                // avoid showing the same image twice in a row
                if (index == lastIndex && images.size() > 1) {
                    // Moves one step to a neighbouring index. With 3 images and lastIndex 2, a
                    // draw of 2 becomes 1; with lastIndex 0, a draw of 0 becomes 1. Because
                    // lastIndex starts at 0, the very first pick is never index 0 when there are
                    // at least two images.
                    if (index != 0)
                        index--;
                    else index++;
                }
                lastIndex = index;
                ImageViewAnimatedChange(getBaseContext(), imageView, BitmapFactory.decodeByteArray(images.get(index), 0, images.get(index).length));
                // Re-posts itself on the view, so the slideshow continues until onDestroy removes
                // it.
                imageView.postDelayed(this, interval);
            }
        };
        // The first call is made directly, so an image appears at once instead of after the first
        // 5000 ms delay.
        runnable.run();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getMyCountDownTimer().start();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        imageView.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * The image is swapped only when the fade-out ends, so the old picture is never replaced while
     * it is still visible. The current drawable is cast to BitmapDrawable and its bitmap is
     * recycled before the new one is set, freeing the pixel memory of each previous slide.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.fade_in);

        anim_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (v.getDrawable() != null && ((BitmapDrawable) v.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) v.getDrawable()).getBitmap().recycle();
                v.setImageBitmap(new_image);
                // The fade-in needs no follow-up, so its listener does nothing.
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                v.startAnimation(anim_in);
            }
        });

        v.startAnimation(anim_out);
    }

}
