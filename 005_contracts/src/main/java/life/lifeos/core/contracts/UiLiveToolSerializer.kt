/*
 * Hands OpenEnumSerializer the name UiLiveTool, UiLiveTool.of for strings-to-values, and raw for
 * the reverse.
 */
package life.lifeos.core.contracts

object UiLiveToolSerializer : OpenEnumSerializer<UiLiveTool>(
    "UiLiveTool",
    UiLiveTool.Companion::of,
    { it.raw },
)
