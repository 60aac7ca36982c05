/*
 * Carries one Telegram call for an account as a serializable message tagged with a kind and
 * version.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps kind "telegram.call" and v 1 in the output even when left at their defaults.
 */
@Serializable
data class TelegramCallUpdate(
    @SerialName("accountId") val accountId: String,
    @SerialName("call") val call: TelegramCall,
    @SerialName("kind") @EncodeDefault val kind: String = "telegram.call",
    @SerialName("v") @EncodeDefault val v: Long = 1,
)
