package life.lifeos.core.strings

/**
 * Only the two catalog languages. No region variants (`ru-RU`, `en-GB`):
 * [fromLanguageTag] keys on the lowercased *language* subtag.
 */
public enum class CatalogLocale(public val rawValue: String) {
    Ru("ru"),
    En("en");

    public companion object {
        /** English — the catalog used when nothing else matches. */
        public val fallback: CatalogLocale = En

        /**
         * Resolve the catalog language from an explicit tag, then an ordered preference list.
         * Per-token: an unsupported token is skipped, not fatal.
         */
        public fun resolve(explicit: String?, preferred: List<String>): CatalogLocale {
            // An unsupported explicit tag falls through to the preference list, not straight to
            // the fallback.
            if (explicit != null) {
                val locale = fromLanguageTag(explicit)
                if (locale != null) return locale
            }
            // The first supported entry wins, e.g. ["de", "ru"] → Ru; an empty or all-unsupported
            // list gives En.
            return preferred.firstNotNullOfOrNull { fromLanguageTag(it) } ?: fallback
        }

        /** Maps a language tag onto a catalog, or null when the language isn't supported. */
        public fun fromLanguageTag(tag: String): CatalogLocale? {
            // First non-empty subtag decides: "EN_us" → "en", "-ru" → "ru"; an empty tag gives
            // null.
            val language = tag.lowercase().split('-', '_').firstOrNull { it.isNotEmpty() } ?: return null
            return entries.firstOrNull { it.rawValue == language }
        }
    }
}
