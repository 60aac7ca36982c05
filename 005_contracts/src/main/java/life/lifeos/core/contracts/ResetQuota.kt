/*
 * Serializable quota reset request carrying a client request id, a period, a reason and an
 * expected used amount, plus an optional expected reset time.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes confirmed and expectedResetAt appear in the output even when they keep their
 * defaults, true and null.
 */
@Serializable
data class ResetQuota(
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("confirmed") @EncodeDefault val confirmed: Boolean = true,
    @SerialName("expectedResetAt") @EncodeDefault val expectedResetAt: String? = null,
    @SerialName("expectedUsed") val expectedUsed: Double,
    @SerialName("period") val period: String,
    @SerialName("reason") val reason: String,
)
