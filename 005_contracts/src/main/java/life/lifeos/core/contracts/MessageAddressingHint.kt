package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * 「這句話在叫哪一台」的定址提示 — 帶出去的就只有結果 + 來源是哪個手段判出來的。
 */
@Serializable
data class MessageAddressingHint(
    val agentId: String,
    @Serializable(with = MessageAddressingHintSourceSerializer::class)
    val source: MessageAddressingHintSource,
)
