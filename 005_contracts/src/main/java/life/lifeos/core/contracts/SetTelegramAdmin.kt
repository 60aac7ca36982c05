/*
 * Serializable request carrying a client request id, an optional rank and optional Telegram admin
 * rights.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SetTelegramAdmin(
    val clientRequestId: String,
    val rank: String? = null,
    @EncodeDefault val rights: TelegramAdminRights? = null,
)
