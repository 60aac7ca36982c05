/*
 * Serializable payload carrying a single numeric revoked value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Revoked has no default, so decoding fails without it.
 */
@Serializable
data class RevokedSessions(
    @SerialName("revoked")
    val revoked: Double,
)
