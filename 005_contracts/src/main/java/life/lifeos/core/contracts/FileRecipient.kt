/*
 * Serializable recipient with a required type and optional address and domain.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileRecipient(
    val address: String? = null,
    val domain: String? = null,
    val type: FileRecipientType,
)
