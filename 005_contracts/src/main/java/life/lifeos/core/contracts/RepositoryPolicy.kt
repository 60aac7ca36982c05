/*
 * Holds a serializable repository access policy with member allow and deny lists, categories,
 * operations, visible roles and a revision number; it only carries data and checks nothing itself.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each explicit SerialName fixes the encoded key, so renaming a property keeps the wire format;
 * category, operation and role elements use their named serializers instead of default ones.
 */
@Serializable
data class RepositoryPolicy(
    @SerialName("allowedMemberIds")
    val allowedMemberIds: List<String>,
    @SerialName("categories")
    val categories: List<@Serializable(with = RepositoryCategorySerializer::class) RepositoryCategory>,
    @SerialName("deniedMemberIds")
    val deniedMemberIds: List<String>,
    @SerialName("operations")
    val operations: List<@Serializable(with = RepositoryOperationSerializer::class) RepositoryOperation>,
    @SerialName("revision")
    val revision: Long,
    @SerialName("visibleRoles")
    val visibleRoles: List<@Serializable(with = OrganizationRoleSerializer::class) OrganizationRole>,
)
