/*
 * Holds one repository binding as a kotlinx.serialization record, pairing native identifiers and
 * URL with access, capabilities, instance and scope.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName pins each JSON key, so renaming a property keeps the wire format; EncodeDefault makes
 * defaultBranch appear even at its null default, and scope uses RepositoryScopeSerializer instead
 * of a generated serializer.
 */
@Serializable
data class RepositoryBinding(
    @SerialName("access") val access: RepositoryAccess,
    @SerialName("archived") val archived: Boolean,
    @SerialName("capabilities") val capabilities: List<RepositoryCapability>,
    @SerialName("checkedAt") val checkedAt: String,
    @SerialName("defaultBranch") @EncodeDefault val defaultBranch: String? = null,
    @SerialName("id") val id: String,
    @SerialName("instance") val instance: RepositoryInstance,
    @SerialName("namespace") val namespace: String,
    @SerialName("nativeId") val nativeId: String,
    @SerialName("nativeUrl") val nativeUrl: String,
    @SerialName("scope") @Serializable(with = RepositoryScopeSerializer::class) val scope: RepositoryScope,
    @SerialName("title") val title: String
)
