package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Cancel an active operation.
 */
@Serializable
data class FileIntentCancelOperation(val operationId: String) : FileIntent
