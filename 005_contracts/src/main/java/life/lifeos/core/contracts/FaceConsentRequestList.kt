/*
 * Wraps face consent requests in one serializable object whose list field is named requests.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FaceConsentRequestList(
    @SerialName("requests")
    val requests: List<FaceConsentRequest>,
)
