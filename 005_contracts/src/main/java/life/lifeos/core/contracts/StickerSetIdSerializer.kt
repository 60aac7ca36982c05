/*
 * Serializes StickerSetId as its raw value and rebuilds it through StickerSetId.of when decoding.
 */
package life.lifeos.core.contracts

object StickerSetIdSerializer : OpenEnumSerializer<StickerSetId>(
    "StickerSetId",
    StickerSetId::of,
    { it.raw },
)
