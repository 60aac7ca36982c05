/*
 * Holds one upload's serializable status, comparing acknowledged bytes with the total and carrying
 * its destination, expiry, state and any failure code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only failureCode has a default, so it alone may be absent when decoding; state is encoded and
 * decoded by its own serializer.
 */
@Serializable
data class FileUpload(
    val acknowledgedBytes: Double,
    val chunkBytes: Double,
    val destination: FileDestination,
    val expiresAt: String,
    val failureCode: String? = null,
    val id: String,
    val name: String,
    val operationId: String,
    val sourceId: String,
    @Serializable(FileUploadStateSerializer::class) val state: FileUploadState,
    val totalBytes: Double,
)
