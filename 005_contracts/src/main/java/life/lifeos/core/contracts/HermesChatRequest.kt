/*
 * Holds one chat request for serialization: an action, an execution grant, an operation id and
 * parameters, each under its own JSON name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesChatRequest(
    @SerialName("action")
    val action: HermesChatRequestAction,
    @SerialName("grant")
    val grant: HermesLinksExecutionGrant,
    @SerialName("operationId")
    val operationId: String,
    @SerialName("params")
    val params: HermesChatRequestParams,
)
