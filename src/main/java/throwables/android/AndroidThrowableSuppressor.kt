package throwables.android

import android.annotation.SuppressLint
import android.os.Build

import throwables.ThrowableSuppressor

private object SdkVersion {
    /**
     * Any failure here, such as the class being absent, leaves the level unknown; zero or negative
     * also counts as unknown.
     */
    val sdkInt = try {
        @SuppressLint("PrivateApi")
        val clazz = Class.forName("android.os.Build\$VERSION")
        (clazz.getField("SDK_INT").get(null) as? Int)?.takeIf { it > 0 }
    } catch (e: Throwable) {
        null
    }
}

/*
 * Delegates to the platform's throwable.addSuppressed when the SDK level is at least 19
 * or cannot be determined, and falls back to the reflective lookup otherwise.
 */
internal abstract class AndroidThrowableSuppressor: ThrowableSuppressor() {

    private fun isSdkAtLeast(minSdk: Int): Boolean {
        // An unknown level is treated as new enough.
        val sdkInt = SdkVersion.sdkInt ?: return true
        return sdkInt >= minSdk
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

}
