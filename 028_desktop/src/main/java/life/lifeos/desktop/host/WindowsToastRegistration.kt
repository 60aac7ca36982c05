package life.lifeos.desktop.host

import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import java.nio.file.Files
import java.nio.file.Path

/**
 * Registers the toast identity's display name and, when present, its icon under the current user.
 * Values are only written when they differ; [register] returns null on success or the failure reason.
 */
class WindowsToastRegistration(
    private val aumid: String,
    private val displayName: String,
    private val launcher: Path,
) : SchemeRegistration {
    override fun register(): String? {
        val hive = WinReg.HKEY_CURRENT_USER
        val key = "Software\\Classes\\AppUserModelId\\$aumid"
        // The icon sits beside the launcher and shares its base name.
        val ico = launcher.resolveSibling("${launcher.fileName.toString().substringBeforeLast('.')}.ico")
        // Without the icon file, no IconUri is written, and any existing value stays as it was.
        val icon = ico.takeIf(Files::exists)
        return try {
            if (!Advapi32Util.registryKeyExists(hive, key)) Advapi32Util.registryCreateKey(hive, key)
            if (!hive.holds(key, "DisplayName", displayName)) Advapi32Util.registrySetStringValue(hive, key, "DisplayName", displayName)
            if (icon != null && !hive.holds(key, "IconUri", icon.toString())) {
                Advapi32Util.registrySetStringValue(hive, key, "IconUri", icon.toString())
            }
            null
        } catch (error: RuntimeException) {
            "registry_write_failed: $error"
        }
    }

    /**
     * A missing value counts as different, so it gets written.
     */
    private fun WinReg.HKEY.holds(key: String, name: String, value: String): Boolean =
        Advapi32Util.registryValueExists(this, key, name) &&
            Advapi32Util.registryGetStringValue(this, key, name) == value
}
