/*
 * Holds one member target as three required strings, each serialized under a key that matches its
 * property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryPolicyMemberTarget(
    @SerialName("displayName")
    public val displayName: String,
    @SerialName("role")
    public val role: String,
    @SerialName("userId")
    public val userId: String,
)
