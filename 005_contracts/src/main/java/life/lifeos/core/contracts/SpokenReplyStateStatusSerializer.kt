/*
 * Plugs SpokenReplyStateStatus's of lookup and its raw string into the shared OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object SpokenReplyStateStatusSerializer : OpenEnumSerializer<SpokenReplyStateStatus>(
    serialName = "SpokenReplyStateStatus",
    decode = SpokenReplyStateStatus::of,
    rawOf = { it.raw },
)
