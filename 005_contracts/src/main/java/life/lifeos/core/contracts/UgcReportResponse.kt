/*
 * Serializable reply to a report request, holding one required id string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UgcReportResponse(
    @SerialName("id")
    val id: String,
)
