// Stand-in for the VK SDK (a sign-in service that is not rebuilt here): nothing is uploaded.
package com.vk.sdk.api.photo;

public final class VKImageParameters {

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
