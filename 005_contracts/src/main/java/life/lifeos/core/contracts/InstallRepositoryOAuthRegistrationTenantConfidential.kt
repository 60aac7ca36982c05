/*
 * Defines a serializable payload that carries the client ID, client secret, request ID, origin and
 * provider for an InstallRepositoryOAuthRegistration, plus optional settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties that default to null may be left out of the JSON, while clientId, clientRequestId,
 * clientSecret, origin and provider must be present; applicationKind and provider are encoded
 * through their named custom serializers.
 */
@Serializable
public data class InstallRepositoryOAuthRegistrationTenantConfidential(
    @SerialName("applicationKind")
    @Serializable(with = RepositoryOAuthRegistrationApplicationKindSerializer::class)
    public val applicationKind: RepositoryOAuthRegistrationApplicationKind? = null,
    @SerialName("basePath")
    public val basePath: String? = null,
    @SerialName("clientId")
    public val clientId: String,
    @SerialName("clientRequestId")
    public val clientRequestId: String,
    @SerialName("clientSecret")
    public val clientSecret: String,
    @SerialName("expectedGeneration")
    public val expectedGeneration: Long? = null,
    @SerialName("origin")
    public val origin: String,
    @SerialName("provider")
    @Serializable(with = RepositoryProviderSerializer::class)
    public val provider: RepositoryProvider,
) : InstallRepositoryOAuthRegistration
