package life.lifeos.core.contracts

/**
 * Decoding uses of, so unrecognized strings become Unknown; encoding writes raw.
 */
internal object RuntimeUpdateGroupPauseReasonSerializer : OpenEnumSerializer<RuntimeUpdateGroupPauseReason>(
  name = "RuntimeUpdateGroupPauseReason",
  decode = RuntimeUpdateGroupPauseReason.Companion::of,
  encode = { it.raw },
)
