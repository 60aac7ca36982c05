/*
 * Serializable description of a Telegram group sender; kind is encoded by a custom serializer, and
 * userId and username fall back to null when missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramSender(
    @Serializable(with = TelegramGroupSenderKindSerializer::class)
    val kind: TelegramGroupSenderKind,
    val name: String,
    val userId: String? = null,
    val username: String? = null,
)
