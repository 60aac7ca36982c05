package life.lifeos.core.contracts

/**
 * Decoding goes through of and encoding writes raw, so Unknown round-trips its text.
 */
object SpokenReplyStateStatusSerializer : OpenEnumSerializer<SpokenReplyStateStatus>(
    name = "SpokenReplyStateStatus",
    fromRaw = SpokenReplyStateStatus::of,
    toRaw = { it.raw },
)
