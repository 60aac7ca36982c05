package life.lifeos.core.featurekit.platform

import java.util.Locale

/**
 * IETF language tags for the host's preference-ordered languages.
 *
 * The **`LANGUAGE`** priority list comes first, each entry with the charset and modifier
 * stripped and `_` read as tag syntax's `-`, followed by **`Locale.getDefault(DISPLAY)`**;
 * duplicates are dropped.
 */
object HostLanguages {
    /** POSIX placeholder locales stand for no language at all. */
    private val unnamed = setOf("C", "POSIX")

    fun preferred(
        environment: Map<String, String> = System.getenv(),
        display: Locale = Locale.getDefault(Locale.Category.DISPLAY),
    ): List<String> {
        // An unset LANGUAGE splits to one blank entry, which the filter drops; "de_DE.UTF-8:fr"
        // yields de-DE, fr.
        val environmentOrder = environment["LANGUAGE"].orEmpty().split(':')
            .map { it.substringBefore('.').substringBefore('@').replace('_', '-') }
            .filter { it.isNotBlank() && it !in unnamed }
        // distinct keeps first occurrences, so LANGUAGE order outranks the display locale.
        return (environmentOrder + display.toLanguageTag()).distinct()
    }
}
