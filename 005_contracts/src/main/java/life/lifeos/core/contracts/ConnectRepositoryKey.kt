/*
 * Holds the fields of a request to connect a repository with a token, in a form
 * kotlinx.serialization can encode and decode; the custom serializers on credential kind, provider
 * and purpose control how those typed fields appear when encoded.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present when decoding, or decoding fails; the nullable fields
 * default to null when absent.
 */
@Serializable
data class ConnectRepositoryKey(
    @SerialName("basePath")
    val basePath: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("credentialKind")
    @Serializable(with = RepositoryCredentialKindSerializer::class)
    val credentialKind: RepositoryCredentialKind,
    @SerialName("expectedGeneration")
    val expectedGeneration: Long? = null,
    @SerialName("organizationId")
    val organizationId: String? = null,
    @SerialName("origin")
    val origin: String,
    @SerialName("provider")
    @Serializable(with = RepositoryProviderSerializer::class)
    val provider: RepositoryProvider,
    @SerialName("purpose")
    @Serializable(with = RepositoryPurposeSerializer::class)
    val purpose: RepositoryPurpose,
    @SerialName("requestedRepositoryIds")
    val requestedRepositoryIds: List<String>? = null,
    @SerialName("token")
    val token: String,
)
