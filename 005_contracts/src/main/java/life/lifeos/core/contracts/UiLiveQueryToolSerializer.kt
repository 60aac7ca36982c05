package life.lifeos.core.contracts

/**
 * Gives OpenEnumSerializer UiLiveQueryTool::of as decode and each tool's raw string as rawOf.
 */
object UiLiveQueryToolSerializer : OpenEnumSerializer<UiLiveQueryTool>(
  serialName = "UiLiveQueryTool",
  decode = UiLiveQueryTool::of,
  rawOf = { it.raw },
)
