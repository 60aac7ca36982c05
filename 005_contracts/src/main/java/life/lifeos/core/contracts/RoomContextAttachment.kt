/*
 * Serializable attachment record; generated equality compares id, mime and name together.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomContextAttachment(val id: String, val mime: String, val name: String)
