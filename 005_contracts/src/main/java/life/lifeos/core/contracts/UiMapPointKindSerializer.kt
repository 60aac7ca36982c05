package life.lifeos.core.contracts

/**
 * Decoding goes through of, so unrecognized strings yield Unknown.
 */
internal object UiMapPointKindSerializer : OpenEnumSerializer<UiMapPointKind>(
    name = "UiMapPointKind",
    decodeValue = UiMapPointKind::of,
    encodeRaw = { it.raw },
)
