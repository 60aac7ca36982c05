package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless createdAt, hasValue, id and label are present; a missing hosts list
 * becomes null, not empty.
 */
@Serializable
data class OwnerSecretLabel(
    /** Timestamp of when this secret was first added. */
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("hasValue")
    val hasValue: Boolean,
    @SerialName("hosts")
    val hosts: List<String>? = null,
    @SerialName("id")
    val id: String,
    @SerialName("label")
    val label: String,
    /** Timestamp of the most recent value set. Always encoded, even when null. */
    @SerialName("valueSetAt")
    @EncodeDefault
    val valueSetAt: String? = null,
)
