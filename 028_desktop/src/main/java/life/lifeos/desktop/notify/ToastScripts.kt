package life.lifeos.desktop.notify

import java.util.Base64
import kotlin.text.Charsets

/**
 * PowerShell command lines that show, remove and clear Windows toasts. Each script is
 * passed as UTF-16LE Base64 through `-EncodedCommand`.
 */
object ToastScripts {
    /** Exit code when the script throws. */
    const val FAILED = 3

    /** Exit code when the notifier's `Setting` is not `Enabled`; the setting is written to stderr. */
    const val DISABLED = 4

    /** Loads the WinRT types the scripts use. */
    private const val LOAD =
        """
        ${'$'}ErrorActionPreference = 'Stop'
        [void][Windows.UI.Notifications.ToastNotificationManager, Windows.UI.Notifications, ContentType = WindowsRuntime]
        [void][Windows.Data.Xml.Dom.XmlDocument, Windows.Data.Xml.Dom.XmlDocument, ContentType = WindowsRuntime]
    """

    /** Identities are interpolated into single-quoted strings, so they may not contain quotes. */
    private val safe = Regex("[A-Za-z0-9._-]{1,64}")

    /**
     * This value is also written literally as 'lifeos' in the show and remove scripts. Changing
     * only one of them means remove cannot find the shown toasts.
     */
    const val GROUP = "lifeos"

    fun show(xml: String, tag: String, aumid: String): List<String> {
        // Tag and AUMID are checked before interpolation because a quote would end the
        // single-quoted PowerShell string.
        require(safe.matches(tag) && safe.matches(aumid)) { "unsafe toast identity" }
        // The XML is passed as UTF-8 Base64 and decoded by the script, so its quotes and non-ASCII
        // text never meet the script's quoting.
        val payload = Base64.getEncoder().encodeToString(xml.encodeToByteArray())
        // The notifier's Setting is checked before Show. A disabled notifier exits with DISABLED
        // instead of failing silently.
        return command(
            """
            ${'$'}document = New-Object Windows.Data.Xml.Dom.XmlDocument
            ${'$'}document.LoadXml([Text.Encoding]::UTF8.GetString([Convert]::FromBase64String('$payload')))
            ${'$'}toast = New-Object Windows.UI.Notifications.ToastNotification ${'$'}document
            ${'$'}toast.Tag = '$tag'
            ${'$'}toast.Group = 'lifeos'
            ${'$'}notifier = [Windows.UI.Notifications.ToastNotificationManager]::CreateToastNotifier('$aumid')
            if (${'$'}notifier.Setting -ne 'Enabled') { [Console]::Error.WriteLine('setting=' + ${'$'}notifier.Setting); exit $DISABLED }
            ${'$'}notifier.Show(${'$'}toast)
            """,
        )
    }

    fun remove(tag: String, aumid: String): List<String> {
        require(safe.matches(tag) && safe.matches(aumid)) { "unsafe toast identity" }
        return command(
            "[Windows.UI.Notifications.ToastNotificationManager]::History.Remove('$tag', 'lifeos', '$aumid')",
        )
    }

    fun clear(aumid: String): List<String> {
        require(safe.matches(aumid)) { "unsafe toast identity" }
        return command("[Windows.UI.Notifications.ToastNotificationManager]::History.Clear('$aumid')")
    }

    private fun command(body: String): List<String> {
        // Errors thrown in the body are written to stderr and become exit code FAILED, so callers
        // can tell them from DISABLED.
        val script = LOAD + "\ntry {\n" + body + "\n} catch { [Console]::Error.WriteLine(${'$'}_.Exception.Message); exit $FAILED }"
        // -EncodedCommand expects Base64 of UTF-16LE text. This keeps the multi-line script out of
        // command-line quoting.
        return listOf(
            "powershell.exe", "-NoProfile", "-NonInteractive", "-WindowStyle", "Hidden",
            "-ExecutionPolicy", "Bypass", "-EncodedCommand",
            Base64.getEncoder().encodeToString(script.toByteArray(Charsets.UTF_16LE)),
        )
    }
}
