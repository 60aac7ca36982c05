/*
 * Serializable skill text with a sha256 string and a truncation flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillDetailContent(
    val sha256: String,
    val text: String,
    val truncated: Boolean,
)
