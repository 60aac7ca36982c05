/*
 * Classifies the host by a case-insensitive prefix of the JVM's os.name and carries the platform
 * word sent to the server. Anything other than Windows or Linux falls to Developer.
 */
package life.lifeos.desktop.host

/**
 * The desktop systems the app tells apart. [Developer] is every other host (e.g. macOS), where the
 * app runs for development only.
 */
enum class DesktopOs(
    /** The platform named to the server in the client identity. */
    val clientPlatform: String,
) {
    Windows("windows"),
    Linux("linux"),
    Developer("macos"),
    ;

    companion object {
        /** The system this JVM runs on, read from `os.name`. */
        fun current(): DesktopOs {
            // orEmpty turns a missing property into an empty name, which matches no prefix and so
            // gives Developer.
            val name = System.getProperty("os.name").orEmpty()
            return when {
                name.startsWith("Windows", ignoreCase = true) -> Windows
                name.startsWith("Linux", ignoreCase = true) -> Linux
                else -> Developer
            }
        }
    }
}
