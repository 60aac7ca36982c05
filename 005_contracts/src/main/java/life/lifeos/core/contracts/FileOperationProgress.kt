/*
 * Serializable progress snapshot of a file operation.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Both totals default to null, so input may omit them.
 */
@Serializable
data class FileOperationProgress(val bytes: Long, val completed: Double, val total: Double? = null, val totalBytes: Double? = null)
