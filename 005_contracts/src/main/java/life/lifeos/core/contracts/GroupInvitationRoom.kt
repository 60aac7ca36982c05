/*
 * Serializable value type holding a room's string id and title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class GroupInvitationRoom(val id: String, val title: String)
