package life.lifeos.core.contracts

/** Wire serializer preserving unknown steering states as [MessageSteerState.Unknown] values. */
internal object MessageSteerStateSerializer : OpenEnumSerializer<MessageSteerState>(
    serialName = "MessageSteerState",
    decode = MessageSteerState::of,
    rawOf = { it.raw },
)
