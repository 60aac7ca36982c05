/*
 * Binds the effort type to OpenEnumSerializer, with of as the decoder and raw as the encoded
 * string.
 */
package life.lifeos.core.contracts

public object RuntimeModelOptionReasoningEffortsItemSerializer : OpenEnumSerializer<RuntimeModelOptionReasoningEffortsItem>(
  serialName = "RuntimeModelOptionReasoningEffortsItem",
  decode = RuntimeModelOptionReasoningEffortsItem.Companion::of,
  rawOf = { it.raw },
)
