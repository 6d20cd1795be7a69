package compat.throwable

import platform.ThrowableHandlerBase

abstract class SuppressingThrowableHandler : ThrowableHandlerBase() {

    /**
     * A null sdkInt (not on Android, or the value could not be read) counts as at least 19, so
     * Throwable.addSuppressed is called directly.
     */
    private val isSdkAtLeast19: Boolean
        get() = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= 19

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkVersion {

        // android.os.Build.VERSION.SDK_INT read via reflection, null when missing or not positive
        // Can also be null if an exception occurs while reading this value
        val sdkInt: Int?

        init {
            var localValue: Int? = null

            try {
                val buildVersionClass = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = buildVersionClass.getField("SDK_INT")

                val value = sdkIntField.get(null)
                if (value is Int) {
                    localValue = value
                }
            } catch (ignored: Throwable) {
                // value unavailable, sdkInt stays null
            }

            // Zero or negative values count as unknown, the same as a failed read.
            sdkInt = if (localValue != null && localValue > 0) localValue else null
        }
    }
}
