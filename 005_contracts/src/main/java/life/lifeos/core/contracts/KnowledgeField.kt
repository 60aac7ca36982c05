/*
 * Serializable record of one knowledge field, holding its label, value, room ids, timestamps and
 * expiry state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class KnowledgeField(
    @EncodeDefault
    val consentAt: String? = null,
    val createdAt: String,
    val expired: Boolean,
    @EncodeDefault
    val expiresAt: String? = null,
    val id: String,
    val label: String,
    val roomIds: List<String>,
    val updatedAt: String,
    val value: String
)
