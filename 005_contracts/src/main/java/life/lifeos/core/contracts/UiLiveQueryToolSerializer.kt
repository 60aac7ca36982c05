package life.lifeos.core.contracts

/**
 * Wire strings map through UiLiveQueryTool.of; each value is written as its raw id.
 */
object UiLiveQueryToolSerializer : OpenEnumSerializer<UiLiveQueryTool>(
  wireTypeName = "UiLiveQueryTool",
  known = UiLiveQueryTool::of,
  raw = { it.raw },
)
