/*
 * Serializable record pairing a text with two numeric fields and a truncation flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillApplicability(
    val chars: Double,
    val omitted: Double,
    val text: String,
    val truncated: Boolean,
)
