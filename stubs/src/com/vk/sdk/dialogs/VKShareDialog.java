// Stand-in for the VK SDK (a sign-in service that is not rebuilt here): shows the post, posts nothing.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);
        void onVkShareCancel();
    }

    private CharSequence text;
    private VKUploadImage[] images;
    private VKShareDialogListener listener;

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        layout.addView(textView);
        final ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(images[0].mImageData);
        layout.addView(imageView);
        // The listener may recycle the bitmap, so the view lets go of it first.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imageView.setImageDrawable(null);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onVkShareComplete(0);
                } else {
                    listener.onVkShareCancel();
                }
            }
        };
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("VK")
                .setView(layout)
                .setPositiveButton("Отправить", onClick)
                .setNegativeButton("Отмена", onClick)
                .create();
    }
}
