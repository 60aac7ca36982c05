package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A single sticker within a [StickerSet].
 */

@Serializable
data class StickerDefinition(
    /** The emoji glyph for this sticker. */
    val emoji: String,
    /** Stable id within the set. */
    val id: String,
    /** Optional art URL. */
    val url: String? = null,
)
