package life.lifeos.feature.settings.hermes

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** The external-agent ceiling levels, from lowest ([None]) to highest ([Write]). */
enum class CeilingLevel(val title: StringKey) {
  /**
   * Declaration order is the lowest-to-highest ranking, so inserting a level elsewhere shifts
   * every ordinal after it.
   */
  None(StringKeys.nativeAgentIntegrationsCeilingLevelNone),
  Read(StringKeys.nativeAgentIntegrationsCeilingLevelRead),
  Write(StringKeys.nativeAgentIntegrationsCeilingLevelWrite),
}
