/*
 * Holds a repository provider's OAuth authorization setup as a serializable value: callback URL,
 * origin, profiles, registrations and hosted-reader availability.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAuthorizationCapabilities(
    @SerialName("callbackUrl")
    val callbackUrl: String,
    @SerialName("hostedReaderApps")
    val hostedReaderApps: List<RepositoryHostedReaderApp>? = null,
    @SerialName("hostedReaderAvailable")
    val hostedReaderAvailable: Boolean,
    @SerialName("origin")
    val origin: String,
    @SerialName("profiles")
    val profiles: List<RepositoryOAuthProfile>,
    @SerialName("provider")
    val provider: RepositoryProvider,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String? = null,
    @SerialName("registrations")
    val registrations: List<RepositoryOAuthRegistration>,
)
