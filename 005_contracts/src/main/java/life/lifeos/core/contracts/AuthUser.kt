/*
 * Serializable user identity: an id plus a display name, both required strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AuthUser(
    @SerialName("displayName") public val displayName: String,
    @SerialName("id") public val id: String,
)
