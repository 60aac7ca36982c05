/*
 * Pairs the serializable tool-call list with a separate omitted value, each under a fixed serial
 * name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionToolCalls(
    @SerialName("items")
    val items: List<RoomExecutionToolCall>,
    @SerialName("omitted")
    val omitted: Double,
)
