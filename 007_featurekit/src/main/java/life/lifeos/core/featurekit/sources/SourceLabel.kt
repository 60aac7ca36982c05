package life.lifeos.core.featurekit.sources

import life.lifeos.core.strings.StringKey

/** A label from a dynamic source: either a [StringKey] to resolve or plain
 *  [Named] text. */
sealed interface SourceLabel {
    /**
     * A key that is resolved to text.
     */
    data class Key(val key: StringKey) : SourceLabel
    /**
     * Literal text supplied by the source.
     */
    data class Named(val text: String) : SourceLabel
}
