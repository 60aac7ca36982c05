package life.lifeos.core.featurekit

import life.lifeos.core.strings.StringKey

/**
 * Theme preference. [rawValue] is its stable stored form; [titleKey] is its label key;
 * [darkTheme] tells whether it forces dark or light (null = follow the system).
 */
public enum class ThemeChoice(public val rawValue: String) {
    /**
     * rawValue is stored and builds the label key, so renaming it orphans saved preferences and
     * labels.
     */
    System("system"),
    Light("light"),
    Dark("dark");

    /** `null` = follow the system setting. */
    public val darkTheme: Boolean? get() = when (this) {
        System -> null
        Light -> false
        Dark -> true
    }

    public val titleKey: StringKey get() = StringKey("shell.theme.$rawValue")

    public companion object {
        // Unknown or null raw gives null, not System; the caller picks the fallback.
        public fun of(raw: String?): ThemeChoice? = entries.firstOrNull { it.rawValue == raw }
    }
}
