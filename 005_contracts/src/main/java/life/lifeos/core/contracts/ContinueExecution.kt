package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request to continue a dispatched execution, identified by the client's request id. */
@Serializable
data class ContinueExecution(
    @SerialName("clientRequestId") val clientRequestId: String,
)
