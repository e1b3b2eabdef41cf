/*
 * Subclass of CountDownTimer whose only work is in onFinish. The interval passed in only sets how
 * often the empty onTick runs.
 */
package kz.garmeren.spark.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import kz.garmeren.spark.activities.ProjectsViewer;

/**
 * The idle timer: when it runs out, the projects slideshow opens. Screens restart it on every
 * interaction, and ProjectsViewer cancels it while it shows.
 */
public class MyCountDownTimer extends CountDownTimer {

    private Context context;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        // The application context, so the timer kept in App holds no finished activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Intent i = new Intent(context, ProjectsViewer.class);
        // NEW_TASK is needed because the application context is not an activity, and starting an
        // activity from such a context without this flag throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
