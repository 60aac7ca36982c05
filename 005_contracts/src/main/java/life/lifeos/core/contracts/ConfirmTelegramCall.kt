/*
 * Serializable payload confirming a Telegram call.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only heartbeatSeconds has a default (null), so it alone may be absent when decoding.
 */
@Serializable
public data class ConfirmTelegramCall(
    val clientRequestId: String,
    val gA: String,
    val heartbeatSeconds: Double? = null,
    val keyFingerprint: String,
    val protocol: TelegramCallProtocol,
)
