/*
 * Resolves a key through Catalog.served, picks a plural form with the rules of whichever language
 * supplied the entry, then fills placeholders; failure codes map onto errors.<code> keys, with the
 * unknown-error text as fallback.
 */
package life.lifeos.core.strings

/**
 * The texts of one catalog language. A plural picks its form by the `count` argument through
 * [PluralRules]; `{name}` placeholders are filled from the arguments. A key with no text reads as
 * the key itself.
 */
public class Localizer(
    public val locale: CatalogLocale,
    private val catalog: Catalog = Catalog.bundled,
) {
    public fun text(key: StringKey, args: Map<String, Any?> = emptyMap()): String {
        // A key missing in both languages returns the raw key, with no placeholder filling.
        val (entry, language) = catalog.served(key, locale) ?: return key.value
        val template = when (entry) {
            is CatalogEntry.Text -> entry.template
            is CatalogEntry.Plural -> {
                // count must be a Number: a string 3, or no count at all, picks Other; converting
                // to double lets 1.5 reach the rules, which give Other in English.
                val count = (args["count"] as? Number)?.toDouble()
                val form = count?.let { PluralRules.form(it, language) } ?: PluralForm.Other
                // A form missing from the entry falls back to Other, then to the key: a plural
                // holding only one, few and many, asked for 2.5, reads as its key.
                entry.forms[form.rawValue] ?: entry.forms[PluralForm.Other.rawValue] ?: return key.value
            }
        }
        return PLACEHOLDER.replace(template) { match ->
            val name = match.groupValues[1]
            // A name absent from args stays as written, while a present null prints as null.
            if (name in args) args[name].toString() else match.value
        }
    }

    /**
     * Goes through entry, which includes the fallback language, so a Ru localizer contains keys
     * that only English defines.
     */
    public operator fun contains(key: StringKey): Boolean = catalog.entry(key, locale) != null

    /** The text of a failure code, `errors.<code>` with its details filled in, else the unknown-error text. */
    public fun failureText(code: String, details: Map<String, FailureDetail> = emptyMap()): String {
        // errors.room_pin_limit is found as errorsRoomPinLimit through the camel-case lookup; an
        // unknown code still passes its details to the unknown-error text.
        val key = StringKey("errors.$code").takeIf { it in this } ?: StringKeys.errorUnknown
        return text(key, details.mapValues { (_, detail) -> detail.text() })
    }

    /**
     * Whole numbers print without a fraction: 5.0 gives 5, while 2.5 stays 2.5.
     */
    private fun FailureDetail.text(): String = when (this) {
        is FailureDetail.String -> value
        is FailureDetail.Number -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        is FailureDetail.Bool -> value.toString()
    }

    private companion object {
        /**
         * Placeholder names are letters, digits and underscores only; braces around anything else
         * stay literal.
         */
        val PLACEHOLDER = Regex("""\{([A-Za-z0-9_]+)\}""")
    }
}
