package life.lifeos.core.featurekit.device

/**
 * The platform's primary shortcut modifier. [None] means the platform has no
 * shortcut modifier.
 */
enum class ShortcutKeys { None, Ctrl, Command }

/**
 * The keys of [letter]'s chord on this platform: modifier then letter, or an empty
 * list where no modifier exists.
 */
fun ShortcutKeys.chord(letter: String): List<String> = when (this) {
    // No modifier yields no keys at all, not a bare letter.
    ShortcutKeys.None -> emptyList()
    ShortcutKeys.Ctrl -> listOf("Ctrl", letter)
    ShortcutKeys.Command -> listOf("⌘", letter)
}
