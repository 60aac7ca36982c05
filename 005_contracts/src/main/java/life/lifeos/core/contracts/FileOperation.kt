/*
 * Holds one file operation as a serializable record: its ids, kind, state, progress and result
 * entries, plus optional links to an upload, attachment, prepared item, items, resolution or
 * failure code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults must be present when decoding or kotlinx.serialization throws; the
 * nullable ones become null when absent.
 */
@Serializable
data class FileOperation(
    @SerialName("attachmentId")
    val attachmentId: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("failureCode")
    val failureCode: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("items")
    val items: List<FileOperationItem>? = null,
    @SerialName("kind")
    val kind: FileOperationKind,
    @SerialName("preparedId")
    val preparedId: String? = null,
    @SerialName("progress")
    val progress: FileOperationProgress,
    @SerialName("resolution")
    val resolution: FileOperationResolution? = null,
    @SerialName("results")
    val results: List<FileEntry>,
    @SerialName("state")
    val state: FileOperationState,
    @SerialName("uploadId")
    val uploadId: String? = null,
)
