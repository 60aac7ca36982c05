package life.lifeos.core.contracts

/**
 * Writing raw back means an Unknown value re-encodes as its original string.
 */
object ReplyFeedKindSerializer : OpenEnumSerializer<ReplyFeedKind>(
    name = "ReplyFeedKind",
    fromRaw = ReplyFeedKind::of,
    toRawOf = { it.raw },
)
