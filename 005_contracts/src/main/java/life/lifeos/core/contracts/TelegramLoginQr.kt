package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A pending QR login: the [url] to scan and when it [expiresAt].
 */
@Serializable
public data class TelegramLoginQr(
    val expiresAt: String,
    val url: String,
)
