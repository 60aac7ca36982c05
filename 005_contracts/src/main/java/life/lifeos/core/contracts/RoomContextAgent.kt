/*
 * Serializable id-and-name pair; generated equality compares both fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomContextAgent(val id: String, val name: String)
