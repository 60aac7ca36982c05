/*
 * Describes one Telegram import into a room as a kotlinx.serialization record whose JSON keys are
 * fixed by SerialName, carrying artifacts, byte counts, request id, text and state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes a null failure still appear as an explicit key, even when the format omits
 * defaults; state is encoded through TelegramImportStateSerializer.
 */
@Serializable
data class TelegramImport(
    @SerialName("artifacts") val artifacts: List<RoomArtifact>,
    @SerialName("bytes") val bytes: Long,
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("createdAt") val createdAt: String,
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("id") val id: String,
    @SerialName("roomId") val roomId: String,
    @SerialName("state")
    @Serializable(with = TelegramImportStateSerializer::class)
    val state: TelegramImportState,
    @SerialName("text") val text: String,
    @SerialName("transferredBytes") val transferredBytes: Long,
)
