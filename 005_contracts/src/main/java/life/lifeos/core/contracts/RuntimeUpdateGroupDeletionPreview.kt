package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Impact shown before deleting an update group.
 */
@Serializable
public data class RuntimeUpdateGroupDeletionPreview(
    val activeReferenceCount: Double,
    val allReferenceCount: Double,
    val cellId: String,
    val membershipFingerprint: String,
    val name: String,
    val retiredReferenceCount: Double,
    val revision: String,
)
