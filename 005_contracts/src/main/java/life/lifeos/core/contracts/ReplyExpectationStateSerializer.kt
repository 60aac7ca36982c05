package life.lifeos.core.contracts

/**
 * Serializer that maps wire strings to [ReplyExpectationState] through its companion's `of`
 * and writes each value back as its [ReplyExpectationState.raw] string.
 */
object ReplyExpectationStateSerializer : OpenEnumSerializer<ReplyExpectationState>(
    serialName = "ReplyExpectationState",
    decode = ReplyExpectationState::of,
    rawOf = { it.raw },
)
