/*
 * Bundles a member's room access, busy and online flags, and an optional agent badge.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.feature.roomdetails.rules.RoomAccess

internal class MemberFacts(val access: RoomAccess, val busy: Boolean, val online: Boolean, val badge: AgentBadgeStatus? = null)
