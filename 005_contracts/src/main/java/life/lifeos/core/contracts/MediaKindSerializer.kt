/*
 * Passes MediaKind.of as the decoder and raw as the string form to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object MediaKindSerializer : OpenEnumSerializer<MediaKind>(
    serialName = "MediaKind",
    decode = MediaKind::of,
    rawOf = MediaKind::raw,
)
