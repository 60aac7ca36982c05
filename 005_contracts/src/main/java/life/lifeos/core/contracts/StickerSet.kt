package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A set of stickers identified by a [StickerSetId].
 */
@Serializable
data class StickerSet(
    val id: StickerSetId,
    val stickers: List<StickerDefinition>,
)
