/*
 * Reports the state of an execution request by requestId; declined and done default to null, which
 * stays distinct from false.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerExecutionScreen(
    @SerialName("declined")
    val declined: Boolean? = null,
    @SerialName("done")
    val done: Boolean? = null,
    @SerialName("requestId")
    val requestId: String,
)
