/*
 * Looks for signs of root with three independent tests and turns any hit into the localised
 * rooted-device message returned to the caller.
 */
package evmevel.activeliveliness.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import evmevel.activeliveliness.android.R

/**
 * The root check that initSdk runs before the check screen starts: a test-keys build, a su binary
 * where rooting tools put it, or an installed root manager app.
 */
class LivelinessRootUtils {

    /** An empty string for a device without signs of root, otherwise the message for the host. */
    fun isDeviceRootedCheck(context: Context): String =
        if (isTestKeysBuild() || hasSuBinary() || hasRootManager(context))
            /**
             * The tests run in order and stop at the first hit, so the package lookups run only
             * when the build tags and the file checks find nothing.
             */
            context.getString(R.string.liveliness_rooted_device)
        else ""

    /**
     * A null Build.TAGS does not compare equal to true, so it counts as no test-keys build.
     */
    private fun isTestKeysBuild(): Boolean = Build.TAGS?.contains("test-keys") == true

    /**
     * Only existence is checked: a listed path that is present but cannot be run still counts.
     */
    private fun hasSuBinary(): Boolean = SU_PATHS.any { File(it).exists() }

    private fun hasRootManager(context: Context): Boolean = ROOT_PACKAGES.any {
        try {
            // Flags 0 asks for no extra package details; a return at all means the package is
            // installed, while the not-found exception maps to false.
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private companion object {
        val SU_PATHS = listOf(
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
        )
        val ROOT_PACKAGES = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su")
    }
}
