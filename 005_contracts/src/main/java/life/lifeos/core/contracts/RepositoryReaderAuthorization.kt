/*
 * Holds one repository reader authorization record for JSON, with each wire key fixed by
 * SerialName and the two state fields encoded through their own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes a null reasonCode still appear as an explicit null in the output rather than
 * being dropped. expiresAt stays a plain String and is never parsed here.
 */
@Serializable
data class RepositoryReaderAuthorization(
    @SerialName("appId")
    val appId: String,
    @SerialName("attemptId")
    val attemptId: String,
    @SerialName("clientId")
    val clientId: String,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("nativeSubjectId")
    val nativeSubjectId: String,
    @SerialName("providerState")
    @Serializable(with = RepositoryReaderAuthorizationProviderStateSerializer::class)
    val providerState: RepositoryReaderAuthorizationProviderState,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String? = null,
    @SerialName("state")
    @Serializable(with = RepositoryReaderAuthorizationStateSerializer::class)
    val state: RepositoryReaderAuthorizationState,
)
