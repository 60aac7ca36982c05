/*
 * Serializable payload for the "open" navigation request, carrying an id and a path.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNavigateRequestOpen(
    @SerialName("id") val id: String,
    @SerialName("path") val path: String,
) : AppNavigateRequest
