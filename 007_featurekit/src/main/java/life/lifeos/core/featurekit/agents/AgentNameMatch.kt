package life.lifeos.core.featurekit.agents

import java.util.Locale
import life.lifeos.core.strings.CatalogLocale

/**
 * The typed-name confirmation match for destroying an agent.
 *
 * Both sides are normalised the same way: whitespace-trimmed, a leading `@`
 * removed when the name is more than a bare handle marker, and lowercased in
 * the catalog locale.
 */
public object AgentNameMatch {
    /**
     * Whether [typed] confirms [name]. An empty name never matches.
     *
     * @param locale Locale used for casing.
     */
    public fun matches(
        typed: String,
        name: String,
        locale: CatalogLocale,
    ): Boolean {
        // Only strip the `@` when something remains of the name afterwards.
        val bare = withoutHandle(name).isNotEmpty()
        // bare is decided from the name alone and applied to both sides. For name "@Bot", expected
        // is "bot", and both "bot" and "@bot" match. For name "@", expected stays "@".
        val expected = comparable(name, bare = bare, locale = locale)
        // A blank name gives an empty expected value, which never matches, not even an empty typed
        // string.
        return expected.isNotEmpty() && comparable(typed, bare = bare, locale = locale) == expected
    }

    private fun withoutHandle(value: String): String = value.trim().removePrefix("@").trim()

    /**
     * Normalises one side of the comparison: outer whitespace and, when
     * [bare], one leading `@`. Case is folded last, on the stripped form.
     */
    private fun comparable(raw: String, bare: Boolean, locale: CatalogLocale): String {
        val stripped = if (bare) withoutHandle(raw) else raw.trim()
        // Lowercasing follows the catalog locale's casing rules, so the same text can fold
        // differently between locales.
        return stripped.lowercase(Locale.forLanguageTag(locale.rawValue))
    }
}
