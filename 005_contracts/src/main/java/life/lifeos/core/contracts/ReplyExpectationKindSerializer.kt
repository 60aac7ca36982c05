package life.lifeos.core.contracts

/** Serializes [ReplyExpectationKind] through its raw string value. */
object ReplyExpectationKindSerializer : OpenEnumSerializer<ReplyExpectationKind>(
    "ReplyExpectationKind",
    ReplyExpectationKind::of,
    { it.raw },
)
