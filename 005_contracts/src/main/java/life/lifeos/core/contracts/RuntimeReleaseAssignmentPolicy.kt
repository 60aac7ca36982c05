/*
 * Serializable record of whether assignment is blocked, with a revision; @EncodeDefault writes
 * reason even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseAssignmentPolicy(
    val blocked: Boolean,
    @EncodeDefault val reason: String? = null,
    val revision: String,
)
