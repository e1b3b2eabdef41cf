// Stand-in for the VK SDK (a sign-in service that is not rebuilt here): signs in at once, no network.
package com.vk.sdk;

public final class VKSdk {

    public interface LoginListener {
        void onLogin();
    }

    public static void login(LoginListener listener) {
        listener.onLogin();
    }

    public static void logout() {
    }
}
