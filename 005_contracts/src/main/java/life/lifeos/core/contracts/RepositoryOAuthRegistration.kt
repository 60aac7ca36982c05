/*
 * Holds one repository OAuth registration as a serializable value whose JSON keys match the
 * property names exactly.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any field other than applicationKind is absent; an absent applicationKind
 * decodes as null.
 */
@Serializable
data class RepositoryOAuthRegistration(
    @SerialName("accountGeneration")
    val accountGeneration: Long,
    @SerialName("applicationKind")
    val applicationKind: RepositoryOAuthRegistrationApplicationKind? = null,
    @SerialName("callbackUrl")
    val callbackUrl: String,
    @SerialName("clientId")
    val clientId: String,
    @SerialName("id")
    val id: String,
    @SerialName("instance")
    val instance: RepositoryInstance,
    @SerialName("profile")
    val profile: RepositoryOAuthProfile,
    @SerialName("state")
    val state: RepositoryOAuthRegistrationState
)
