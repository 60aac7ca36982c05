/*
 * Holds the fields for starting repository authorization as a kotlinx.serialization data class,
 * with each property bound to the JSON key named in its SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * clientRequestId, origin, profile, provider and purpose have no default, so decoding fails when
 * any of them is missing; every other field may be absent and then decodes as null.
 */
@Serializable
data class StartRepositoryAuthorization(
    @SerialName("appBinding")
    val appBinding: String? = null,
    @SerialName("basePath")
    val basePath: String? = null,
    @SerialName("clientId")
    val clientId: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedGeneration")
    val expectedGeneration: Long? = null,
    @SerialName("organizationId")
    val organizationId: String? = null,
    @SerialName("origin")
    val origin: String,
    @SerialName("profile")
    val profile: RepositoryOAuthProfile,
    @SerialName("provider")
    val provider: RepositoryProvider,
    @SerialName("purpose")
    val purpose: RepositoryPurpose,
    @SerialName("readerAppId")
    val readerAppId: String? = null,
    @SerialName("requestedRepositoryIds")
    val requestedRepositoryIds: List<String>? = null,
    @SerialName("returnTo")
    val returnTo: String? = null,
    @SerialName("usage")
    val usage: String? = null,
)
