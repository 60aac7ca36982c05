package life.lifeos.desktop.host

import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import java.nio.file.Path

/**
 * Registers the URL scheme under the current user, pointing it at [launcher]. The entry is only
 * rewritten when its command differs; [register] returns null on success or the failure reason.
 */
class WindowsSchemeRegistration(
    private val scheme: String,
    private val displayName: String,
    private val launcher: Path,
) : SchemeRegistration {
    override fun register(): String? {
        val hive = WinReg.HKEY_CURRENT_USER
        val key = "Software\\Classes\\$scheme"
        val command = "$key\\shell\\open\\command"
        // Quoting keeps launcher paths with spaces intact and passes the URL as one argument, e.g.
        // "C:\Apps\LifeOS.exe" "%1".
        val line = "\"$launcher\" \"%1\""
        return try {
            // Only the command is compared, so the display name and URL Protocol are rewritten
            // only when the command changes.
            if (!Advapi32Util.registryKeyExists(hive, command) ||
                Advapi32Util.registryGetStringValue(hive, command, "") != line
            ) {
                Advapi32Util.registryCreateKey(hive, command)
                Advapi32Util.registrySetStringValue(hive, key, "", "URL:$displayName")
                // An empty URL Protocol value is what marks the key as a URL scheme.
                Advapi32Util.registrySetStringValue(hive, key, "URL Protocol", "")
                Advapi32Util.registrySetStringValue(hive, command, "", line)
            }
            null
        } catch (error: RuntimeException) {
            "registry_write_failed: $error"
        }
    }
}
