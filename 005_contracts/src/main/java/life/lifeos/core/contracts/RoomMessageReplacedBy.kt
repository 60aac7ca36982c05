/*
 * Serializable record carrying a single execution id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomMessageReplacedBy(val executionId: String)
