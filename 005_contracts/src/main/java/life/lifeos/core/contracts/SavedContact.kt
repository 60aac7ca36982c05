/*
 * Serializable wrapper holding a single ContactSummary in its contact field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SavedContact(
    val contact: ContactSummary,
)
