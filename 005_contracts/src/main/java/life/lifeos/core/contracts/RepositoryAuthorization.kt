/*
 * Holds one repository authorization attempt for kotlinx serialization, with JSON keys matching
 * the property names; expiresAt stays a plain String, so no date parsing happens here.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAuthorization(
    @SerialName("attemptId")
    val attemptId: String,
    @SerialName("authorizationUrl")
    val authorizationUrl: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("returnParams")
    val returnParams: List<String>
)
