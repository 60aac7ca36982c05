package life.lifeos.core.contracts

/**
 * Serializes media-reference kinds by their raw value, keeping unknown values.
 */
object MediaReferenceKindSerializer : OpenEnumSerializer<MediaReferenceKind>(
    serialName = "MediaReferenceKind",
    decode = MediaReferenceKind.Companion::of,
    rawOf = { it.raw },
)
