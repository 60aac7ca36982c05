/*
 * Maps pause reasons to and from their raw wire string, decoding through of.
 */
package life.lifeos.core.contracts

internal object RuntimeUpdateGroupPauseReasonSerializer : OpenEnumSerializer<RuntimeUpdateGroupPauseReason>(
  serialName = "RuntimeUpdateGroupPauseReason",
  decode = RuntimeUpdateGroupPauseReason.Companion::of,
  rawOf = { it.raw },
)
