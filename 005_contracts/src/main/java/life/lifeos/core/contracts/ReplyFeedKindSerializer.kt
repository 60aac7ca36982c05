/*
 * Decodes through ReplyFeedKind.of, so unrecognized strings become Unknown and re-encode
 * unchanged.
 */
package life.lifeos.core.contracts

object ReplyFeedKindSerializer : OpenEnumSerializer<ReplyFeedKind>(
    serialName = "ReplyFeedKind",
    decode = ReplyFeedKind::of,
    rawOf = { it.raw },
)
