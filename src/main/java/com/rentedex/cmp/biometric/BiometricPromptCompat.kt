package com.rentedex.cmp.biometric

import android.content.Context
import android.hardware.fingerprint.FingerprintManager

/**
 * The device's fingerprint sensor, through Android's fingerprint service.
 */
object BiometricPromptCompat {

    @JvmStatic
    fun isHardwareDetected(context: Context): Boolean = manager(context)?.isHardwareDetected == true

    @JvmStatic
    fun hasEnrolledFingerprints(context: Context): Boolean = manager(context)?.hasEnrolledFingerprints() == true

    internal fun manager(context: Context): FingerprintManager? =
        context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager

    /** Hears a fingerprint check: it succeeded, or it ended with the sensor's error (code, reason). */
    abstract class OnBiometricIdentifyCallback {
        /** Whether the prompt closes on success (else the caller closes it). */
        open fun needDismissWhenSuccess(): Boolean = true

        abstract fun onSucceeded()

        abstract fun onError(code: Int, reason: String)
    }
}
