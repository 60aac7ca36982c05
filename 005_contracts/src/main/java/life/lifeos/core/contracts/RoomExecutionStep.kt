/*
 * Describes one step of a room execution for kotlinx serialization, with an id, a state and an
 * optional title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionStep(
    @SerialName("id")
    val id: String,
    @SerialName("state")
    @Serializable(with = ExecutionStepStateSerializer::class)
    val state: ExecutionStepState,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
)
