/*
 * Serializable record of one file operation item and its state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only state is required when decoding; the other keys default to null when absent.
 */
@Serializable
data class FileOperationItem(
    @SerialName("failureCode")
    val failureCode: String? = null,
    @SerialName("file")
    val file: FileRef? = null,
    @SerialName("result")
    val result: FileRef? = null,
    @SerialName("state")
    val state: FileOperationState,
)
