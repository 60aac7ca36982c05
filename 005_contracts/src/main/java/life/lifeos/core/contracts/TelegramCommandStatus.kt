/*
 * Serializable status record for one Telegram command: id, kind and state are required, while
 * failure text, failure details and result are optional; kind, state and result go through custom
 * serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramCommandStatus(
    @SerialName("failure")
    @EncodeDefault val failure: String? = null,
    @SerialName("failureDetails")
    @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    @Serializable(with = TelegramCommandKindSerializer::class)
    val kind: TelegramCommandKind,
    @SerialName("result")
    @Serializable(with = TelegramCommandResultSerializer::class)
    @EncodeDefault val result: TelegramCommandResult? = null,
    @SerialName("state")
    @Serializable(with = TelegramCommandStateSerializer::class)
    val state: TelegramCommandState,
)
