/*
 * Serializable record describing a file deletion: the FileRef, whether deletion is allowed, a
 * reference count stored as Double, an expiry string, and an optional confirmation that defaults
 * to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileDeleteConsequences(
    val canDelete: Boolean,
    val confirmation: String? = null,
    val expiresAt: String,
    val file: FileRef,
    val references: Double,
)
