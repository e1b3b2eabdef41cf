/*
 * Opens a VK share dialog as soon as the view exists, posting fixed text with the app logo from
 * assets attached. getPhoto decodes the logo once, and the upload and both listener callbacks
 * share that bitmap. Whether the post completes or is cancelled, the VK session is logged out and
 * the bitmap recycled.
 */
package kz.garmeren.spark.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.IOException;
import java.io.InputStream;

import kz.garmeren.spark.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_api, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bitmap must live until the dialog reports back, because the listener recycles this
        // same instance; if the asset cannot be opened, getPhoto returns null.
        final Bitmap b = getPhoto();

        //Открываем окно для постинга
        new VKShareDialog()
                .setText("Spark\nshop.example\n#spark")
                .setAttachmentImages(new VKUploadImage[] {
                        new VKUploadImage(b, VKImageParameters.pngImage())})
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    public void onVkShareComplete(int postId) {
                        //В случае успеха, разлогиниваем и пользователя
                        VKSdk.logout();
                        b.recycle();
                    }
                    public void onVkShareCancel() {
                        //И в случае отмены тоже
                        VKSdk.logout();
                        b.recycle();
                    }
                }).show(getFragmentManager(), "VK_SHARE_DIALOG");
    }

    //Берем фоточку из папки assets проекта, чтобы прикрепить к посту
    private Bitmap getPhoto() {
        Bitmap b = null;
        try {
            InputStream logo = getActivity().getAssets().open("ic_spark_logo.png");
            b = BitmapFactory.decodeStream(logo);
            // The stream is closed after decoding. A failure to open only prints the stack trace,
            // and null is returned.
            logo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }
}
