/*
 * Carries one authentication session as a serializable record, with its timestamps kept as
 * unparsed strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AuthSessionSummary(
    @SerialName("createdAt") public val createdAt: String,
    @SerialName("current") public val current: Boolean,
    @SerialName("device") @EncodeDefault public val device: AuthSessionDevice? = null,
    @SerialName("expiresAt") public val expiresAt: String,
    @SerialName("id") public val id: String,
    @SerialName("lastActiveAt") public val lastActiveAt: String,
)
