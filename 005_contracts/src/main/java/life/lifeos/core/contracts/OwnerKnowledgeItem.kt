/*
 * Holds a serializable record pairing a required label and value with an optional expiry string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input without an expiresAt key still decodes, because it defaults to null.
 */
@Serializable
data class OwnerKnowledgeItem(
    @SerialName("expiresAt")
    val expiresAt: String? = null,
    @SerialName("label")
    val label: String,
    @SerialName("value")
    val value: String,
)
