package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * 訊息對象的整合型 agent:id、種類與名稱。
 */
@Serializable
data class MessageAddresseeIntegration(
    val id: String,
    @Serializable(with = HermesIntegrationKindSerializer::class)
    val kind: HermesIntegrationKind,
    val name: String,
)
