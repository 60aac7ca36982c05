/*
 * Serializable record pairing a required kind and title with an optional serviceId, which is null
 * when the field is absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentDraftPlace(
    @SerialName("kind")
    val kind: AgentDraftPlaceKind,
    @SerialName("serviceId")
    val serviceId: String? = null,
    @SerialName("title")
    val title: String,
)
