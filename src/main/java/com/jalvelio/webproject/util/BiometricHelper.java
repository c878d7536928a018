package com.jalvelio.webproject.util;

import android.app.Activity;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Checks and runs the device's biometric login (fingerprint, face) through androidx.biometric.
 */
public final class BiometricHelper {
    public static final BiometricHelper instance = new BiometricHelper();

    public interface AuthCallback {
        void onSuccess();

        void onFail();

        void onCancel();
    }

    /** "success" when it can be used, else why not: noHardware, unavailable, noneEnrolled, unsupported. */
    public static String canAuth(Activity activity) {
        switch (BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "success";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "noHardware";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "unavailable";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "noneEnrolled";
            default:
                return "unsupported";
        }
    }

    /**
     * Shows the system prompt; a cancel (button, back, system) is onCancel, any other error (such as too many
     * unknown fingers) onFail.
     */
    public void doAuth(final Activity activity, final String title, final String subTitle, final AuthCallback callback,
                       FragmentManager fragmentManager) {
        activity.runOnUiThread(() -> {
            BiometricPrompt prompt = new BiometricPrompt((FragmentActivity) activity, ContextCompat.getMainExecutor(activity),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // A finger not recognised: the prompt stays open for another try, and too many
                            // end in onAuthenticationError.
                        }

                        @Override
                        public void onAuthenticationError(int code, CharSequence message) {
                            if (code == BiometricPrompt.ERROR_USER_CANCELED || code == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                                    || code == BiometricPrompt.ERROR_CANCELED) {
                                callback.onCancel();
                            } else {
                                callback.onFail();
                            }
                        }
                    });
            prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(subTitle)
                    .setNegativeButtonText("取消")
                    .build());
        });
    }
}
