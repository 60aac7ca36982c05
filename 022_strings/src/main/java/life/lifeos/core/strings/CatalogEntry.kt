/*
 * Each catalog entry is either one text template or a map of plural-form strings keyed by string.
 */
package life.lifeos.core.strings

public sealed interface CatalogEntry {
    public data class Text(val template: String) : CatalogEntry
    public data class Plural(val forms: Map<String, String>) : CatalogEntry
}
