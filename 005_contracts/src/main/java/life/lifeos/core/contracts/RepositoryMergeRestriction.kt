/*
 * Holds one merge restriction for serialization; with @EncodeDefault, the satisfied key is written
 * to output even when left at its null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryMergeRestriction(
    @SerialName("code")
    val code: String,
    @SerialName("description")
    val description: String,
    @EncodeDefault
    @SerialName("satisfied")
    val satisfied: Boolean? = null,
)
