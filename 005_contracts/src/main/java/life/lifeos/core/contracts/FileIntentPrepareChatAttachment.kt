/*
 * Serializable file intent to attach a file to a chat room; exportMime is optional and defaults to
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileIntentPrepareChatAttachment(
    @SerialName("exportMime")
    val exportMime: String? = null,
    @SerialName("file")
    val file: FileRef,
    @SerialName("roomId")
    val roomId: String,
) : FileIntent
