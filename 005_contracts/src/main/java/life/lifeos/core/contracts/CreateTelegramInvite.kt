/*
 * Serializable request body for creating a Telegram invite, where only clientRequestId is required
 * and omitted fields decode as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName repeats its property name, so the JSON keys stay fixed even if a property is
 * renamed.
 */
@Serializable
data class CreateTelegramInvite(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expiresAt")
    val expiresAt: String? = null,
    @SerialName("requestApproval")
    val requestApproval: Boolean? = null,
    @SerialName("title")
    val title: String? = null,
    @SerialName("usageLimit")
    val usageLimit: Double? = null,
)
