package life.lifeos.core.contracts

/**
 * For any value built by of, of(x.raw) gives back an equal value.
 */
public object RuntimeModelOptionReasoningEffortsItemSerializer : OpenEnumSerializer<RuntimeModelOptionReasoningEffortsItem>(
  name = "RuntimeModelOptionReasoningEffortsItem",
  of = RuntimeModelOptionReasoningEffortsItem.Companion::of,
  rawOf = { it.raw },
)
