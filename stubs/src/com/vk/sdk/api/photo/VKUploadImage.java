// Stand-in for the VK SDK (a sign-in service that is not rebuilt here): an image to attach.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public final class VKUploadImage {

    public final Bitmap mImageData;

    public VKUploadImage(Bitmap data, VKImageParameters parameters) {
        mImageData = data;
    }
}
