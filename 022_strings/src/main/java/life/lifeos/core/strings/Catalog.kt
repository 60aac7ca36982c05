/*
 * Loads per-language string files into maps of plain and plural entries and answers lookups: first
 * in the requested language, then in the fallback one, trying each key as written and then in its
 * camel-case spelling. served also returns the language that supplied the entry, so Localizer can
 * apply that language's plural rules. The bundled catalog is read once, on first use.
 */
package life.lifeos.core.strings

/**
 * The catalog texts per language, read from `<language>.strings` beside this class (one
 * `key = text` line per entry, `key.one` / `key.other` lines for a plural). English ships; where
 * another language has no text for a key, the English one serves.
 */
public class Catalog internal constructor(private val texts: Map<CatalogLocale, Map<String, CatalogEntry>>) {

    /** The entry for [key] in [locale], else the fallback language's, or null when neither has one. */
    public fun entry(key: StringKey, locale: CatalogLocale): CatalogEntry? = served(key, locale)?.first

    /** The entry with the language it is written in, so a plural takes that language's forms. */
    internal fun served(key: StringKey, locale: CatalogLocale): Pair<CatalogEntry, CatalogLocale>? =
        find(key, locale)?.let { it to locale }
            ?: find(key, CatalogLocale.fallback)?.let { it to CatalogLocale.fallback }

    /**
     * A language with no loaded file gives null here, which sends served on to the fallback;
     * errors.room_pin_limit misses as written and is found as errorsRoomPinLimit.
     */
    private fun find(key: StringKey, locale: CatalogLocale): CatalogEntry? {
        val texts = texts[locale] ?: return null
        return texts[key.value] ?: texts[camelName(key.value)]
    }

    public companion object {
        /** The catalog that ships with the program. */
        public val bundled: Catalog by lazy {
            // The resource name is relative, so it is looked up beside Catalog's package; a locale
            // with no file is left out of the map and always reads through the fallback.
            Catalog(
                CatalogLocale.entries.mapNotNull { locale ->
                    Catalog::class.java.getResource("${locale.rawValue}.strings")
                        ?.let { locale to parse(it.readText()) }
                }.toMap(),
            )
        }

        /**
         * One suffix per plural form, such as .one or .other, matched against the end of each key.
         */
        private val pluralSuffixes = PluralForm.entries.map { ".${it.rawValue}" }

        internal fun parse(text: String): Map<String, CatalogEntry> {
            val plain = LinkedHashMap<String, CatalogEntry>()
            val plurals = LinkedHashMap<String, MutableMap<String, String>>()
            for (line in text.lineSequence()) {
                // Lines that are empty, or whose first non-blank character is #, are comments.
                if (line.isBlank() || line.trimStart().startsWith('#')) continue
                // The separator is the first space-equals-space, so later ones stay in the text; a
                // line without it is skipped silently.
                val split = line.indexOf(" = ")
                if (split < 0) continue
                val key = line.substring(0, split).trim()
                // Only the three separator characters are cut, so spaces after them stay; a
                // trailing carriage return from CRLF files is dropped, and a written backslash-n
                // becomes a newline.
                val template = line.substring(split + 3).trimEnd('\r').replace("\\n", "\n")
                // files.few ends in .few, so its base key is files and its form is few.
                val suffix = pluralSuffixes.firstOrNull { key.endsWith(it) }
                if (suffix == null) {
                    // A repeated key keeps the text from its last line.
                    plain[key] = CatalogEntry.Text(template)
                } else {
                    plurals.getOrPut(key.removeSuffix(suffix)) { LinkedHashMap() }[suffix.drop(1)] = template
                }
            }
            // Joining with plus lets a plural entry replace a plain one of the same base name.
            return plain + plurals.mapValues { CatalogEntry.Plural(it.value) }
        }

        /** `errors.telegram_login_failed` → `errorsTelegramLoginFailed`, the [StringKeys] spelling. */
        private fun camelName(raw: String): String {
            // Splits on both dots and underscores and drops empty parts, keeping the first part as
            // written: a__b.c gives aBC.
            val parts = raw.split('.', '_').filter { it.isNotEmpty() }
            return parts.take(1).joinToString("") + parts.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        }
    }
}
