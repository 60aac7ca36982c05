package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Outcome of steering a message. */
@Serializable
data class MessageSteer(
    /** Execution identifier, when one exists. */
    @SerialName("executionId")
    val executionId: String? = null,
    /** Whether the execution was restarted, when reported. */
    @SerialName("restarted")
    val restarted: Boolean? = null,
    /** Steering outcome. */
    @SerialName("state")
    val state: MessageSteerState,
)
