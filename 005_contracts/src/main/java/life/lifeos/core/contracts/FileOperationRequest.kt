/*
 * Serializable request carrying an ID string and a file intent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The intent is encoded by FileIntentSerializer, not a generated serializer.
 */
@Serializable
data class FileOperationRequest(
    val clientRequestId: String,
    @Serializable(with = FileIntentSerializer::class) val intent: FileIntent
)
