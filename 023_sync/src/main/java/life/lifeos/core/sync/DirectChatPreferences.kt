package life.lifeos.core.sync

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.RoomPreferences

/** The typed schema of direct-chat room preferences. */
@Serializable
public data class DirectChatPreferences(val chat: RoomPreferences? = null)
