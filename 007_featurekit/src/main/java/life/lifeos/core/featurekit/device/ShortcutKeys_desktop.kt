package life.lifeos.core.featurekit.device

/** Resolved once from the JVM host's `os.name`: macOS binds Command, everything else Ctrl. */
val shortcutKeys: ShortcutKeys =
    shortcutKeysOf(System.getProperty("os.name").orEmpty())

/** The binding for an `os.name`-shaped host string: macOS is Command, all else Ctrl. */
internal fun shortcutKeysOf(osName: String): ShortcutKeys =
    if (osName.startsWith("Mac")) ShortcutKeys.Command else ShortcutKeys.Ctrl
