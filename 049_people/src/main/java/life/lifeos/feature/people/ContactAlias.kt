package life.lifeos.feature.people

/** Shared alias rules for the person card: clamping, normalization and change detection. */
internal object ContactAlias {
    /** Maximum alias length, in code points. */
    const val limit = 64

    /** Cuts [text] to [limit] code points; counting code points keeps emoji whole. */
    fun clamp(text: String): String =
        if (text.codePointCount(0, text.length) > limit) {
            // A code point past the BMP takes two chars, so 70 such emoji (140 chars) are cut at
            // char offset 128.
            text.substring(0, text.offsetByCodePoints(0, limit))
        } else {
            // At or under the limit the input is returned as-is; clamp never trims.
            text
        }

    /** Trimmed alias; empty or blank reads as no alias (null). */
    fun normalized(text: String?): String? = text?.trim()?.ifEmpty { null }

    /** Whether the draft differs from the saved alias once both are normalized. */
    fun isChanged(draft: String, saved: String?): Boolean = normalized(draft) != normalized(saved)
}
