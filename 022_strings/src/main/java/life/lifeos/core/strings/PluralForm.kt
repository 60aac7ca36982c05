package life.lifeos.core.strings

/**
 * Plural category keys, named after CLDR forms.
 * RU uses one/few/many; EN collapses to one/other. [Other] is the fallback for an unrecognised count.
 */
public enum class PluralForm(public val rawValue: String) {
    One("one"),
    /**
     * Only the Ru rules produce Few and Many.
     */
    Few("few"),
    Many("many"),
    Other("other"),
}
