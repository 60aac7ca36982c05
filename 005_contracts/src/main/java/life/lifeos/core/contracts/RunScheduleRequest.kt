/*
 * Serializable request body that carries one client-supplied identifier under the JSON key
 * clientRequestId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RunScheduleRequest(
    @SerialName("clientRequestId") val clientRequestId: String,
)
