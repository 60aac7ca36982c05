/*
 * Serializable command result that carries the new folder's id; @EncodeDefault writes kind
 * "create_folder" into the output even when the format skips default values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramCreatedFolder(
    @SerialName("folderId")
    val folderId: Long,
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "create_folder",
) : TelegramCommandResult
