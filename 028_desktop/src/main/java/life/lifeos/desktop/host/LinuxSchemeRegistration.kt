package life.lifeos.desktop.host

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Linux registration is a `.desktop` entry naming the launcher, plus an
 * `xdg-mime` binding that makes it the default handler for the scheme: without
 * the binding the entry exists but no link is routed to it.
 */
class LinuxSchemeRegistration(
    private val scheme: String,
    private val names: AppNames,
    private val launcher: Path,
    private val applications: Path,
    private val commands: CommandRunner,
) : SchemeRegistration {
    /** The entry's file name, derived from the package name. */
    val entryName: String
        get() = "${names.packageName}-url-handler.desktop"

    /** The entry exactly as [register] writes it. */
    val entry: String
        get() =
            """
            |[Desktop Entry]
            |Type=Application
            |Name=${names.displayName}
            |Exec=${quoted(launcher.toString())} %u
            |Terminal=false
            |NoDisplay=true
            |MimeType=x-scheme-handler/$scheme;
            |
            """.trimMargin()

    /**
     * Returns null only when the entry is in place and xdg-mime exited with 0.
     */
    override fun register(): String? {
        val file = applications.resolve(entryName)
        try {
            Files.createDirectories(applications)
            // Rewrite only when the content actually changed.
            if (!Files.exists(file) || Files.readString(file) != entry) {
                // Skipping an unchanged rewrite leaves the file's modification time alone across
                // repeated registrations.
                Files.writeString(file, entry)
            }
        } catch (failure: IOException) {
            // A write failure returns before xdg-mime runs, since a binding to a missing entry
            // routes nothing.
            return "desktop_entry_unwritable: $failure"
        }

        // The entry stays written even if the binding fails; the failure is named.
        return commands.run(listOf("xdg-mime", "default", entryName, "x-scheme-handler/$scheme")).let {
            // Any non-zero exit becomes its own reason, e.g. code 2 gives "xdg_mime_exit_2".
            when (it) {
                is CommandOutcome.Exited -> if (it.code == 0) null else "xdg_mime_exit_${it.code}"
                is CommandOutcome.Failed -> it.reason
            }
        }
    }

    /** The Desktop Entry spec's quoting for an `Exec` argument. */
    private fun quoted(path: String): String =
        buildString {
            // The whole path sits in double quotes, so spaces in it keep it a single argument.
            append('"')
            for (character in path) {
                if (character in "\"`$\\") append("\\\\")
                if (character == '\\') append("\\\\") else append(character)
            }
            append('"')
        }
}
