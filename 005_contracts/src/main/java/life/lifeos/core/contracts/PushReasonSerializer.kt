package life.lifeos.core.contracts

/**
 * Wire form for [PushReason]: the bare reason string over the open-enum
 * shape.
 */
public object PushReasonSerializer : OpenEnumSerializer<PushReason>(
    "PushReason",
    PushReason::of,
    { it.raw },
)
