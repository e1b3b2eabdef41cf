/*
 * Moves from one category page to the page that follows it, or to the order screen when the page
 * has no successor. A progress dialog is shown first and dismissed by whichever branch runs. For a
 * mapped page, a background thread posts a message to a Handler, and the Handler starts the
 * category activity with the next page id as an extra.
 */
package kz.garmeren.spark.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kz.garmeren.spark.activities.CategoryActivity;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.constants.Pages;

public class PageChanger {
    /**
     * FOOD and DESIGN_CLASSIC both lead to POSUDA, and STIRKA leads to OTHER. Any other page opens
     * the order screen instead.
     */
    public static void changePage(final Activity activity, int pageName){
        final MyProgressDialog myProgressDialog = new MyProgressDialog(activity);
        myProgressDialog.show();
        // The no-argument Handler binds to the calling thread's Looper, so changePage must be
        // called from a thread that has one, such as the UI thread; handleMessage then runs there.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Intent i = new Intent(activity, CategoryActivity.class);
                // The page id comes from the message bundle, so it is the value chosen by the
                // switch.
                i.putExtra(Constants.FRAGMENT_NAME, msg.getData().getInt(Constants.FRAGMENT_NAME));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                super.handleMessage(msg);
                myProgressDialog.dismiss();
            }
        };
        final int finalNextPage;
        // Zero marks "no successor". Pages missing from the switch keep it and take the
        // order-screen branch.
        int nextPage = 0;

        switch (pageName){
            case Pages.FOOD:
                nextPage = Pages.POSUDA;
                break;
            case Pages.DESIGN_CLASSIC:
                nextPage = Pages.POSUDA;
                break;
            case Pages.POSUDA:
                nextPage = Pages.HOLOD;
                break;
            case Pages.HOLOD:
                nextPage = Pages.TOZHE_NEED;
                break;
            case Pages.TOZHE_NEED:
                nextPage = Pages.STIRKA;
                break;
            case Pages.STIRKA:
                nextPage = Pages.OTHER;
                break;
            default:
                break;
        }

        if(nextPage != 0){
            finalNextPage = nextPage;
            new Thread(){
                @Override
                public void run() {
                    // The thread prepares a Looper but never calls loop. Its only job is to send
                    // one message across to the handler's thread.
                    Looper.prepare();


                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FRAGMENT_NAME, finalNextPage);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }.start();
        }else{
            // Here the dialog is dismissed at once, because no message is posted.
            Intent i = new Intent(activity, OrderActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
            myProgressDialog.dismiss();
        }
    }
}
