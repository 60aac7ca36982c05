/*
 * Defines the serializable record for one repository account, tying together its instance,
 * credential kind, purpose, state and optional expiry and read proof.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAccount(
    @SerialName("accountGeneration")
    val accountGeneration: Long,
    @SerialName("credentialKind")
    @Serializable(with = RepositoryCredentialKindSerializer::class)
    val credentialKind: RepositoryCredentialKind,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("expiresAt")
    @EncodeDefault
    val expiresAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("instance")
    val instance: RepositoryInstance,
    @SerialName("nativeSubjectId")
    val nativeSubjectId: String,
    @SerialName("purpose")
    @Serializable(with = RepositoryPurposeSerializer::class)
    val purpose: RepositoryPurpose,
    @SerialName("readProof")
    @EncodeDefault
    val readProof: RepositoryReadProof? = null,
    @SerialName("state")
    @Serializable(with = RepositoryStateSerializer::class)
    val state: RepositoryState,
)
