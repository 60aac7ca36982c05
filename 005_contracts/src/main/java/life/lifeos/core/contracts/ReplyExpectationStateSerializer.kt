package life.lifeos.core.contracts

/**
 * Serializer that maps wire strings to [ReplyExpectationState] through its companion's `of`
 * and writes each value back as its [ReplyExpectationState.raw] string.
 */
object ReplyExpectationStateSerializer : OpenEnumSerializer<ReplyExpectationState>(
    name = "ReplyExpectationState",
    fromRaw = ReplyExpectationState::of,
    toRawOf = { it.raw },
)
