/*
 * Summarizes a person for serialization, with id and displayName required and the avatar revision
 * and handle optional.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null default handle is still written; a null default avatarRevision is left out unless the
 * format encodes defaults.
 */
@Serializable
data class PersonSummary(
    @SerialName("avatarRevision")
    val avatarRevision: String? = null,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("handle")
    @EncodeDefault
    val handle: String? = null,
    @SerialName("id")
    val id: String,
)
