package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Why an external agent cannot be picked. Each reason carries its
 * shared-strings key.
 */
enum class ExternalAgentBlock(val reason: StringKey) {
  /** Already in this room. */
  InGroup(StringKeys.agentsPickerInGroup_vPcT2i0),

  /**
   * Unlike InGroup, these four reasons take their keys from the native agent integrations group
   * strings.
   */
  NoGroupsRight(StringKeys.nativeAgentIntegrationsGroupNoGroupsRight_vPcT2i0),

  InboundOnly(StringKeys.nativeAgentIntegrationsGroupInboundOnly_vPcT2i0),

  OwnerData(StringKeys.nativeAgentIntegrationsGroupOwnerData_vPcT2i0),

  NotAddable(StringKeys.nativeAgentIntegrationsGroupNotAddable_vPcT2i0),
}
