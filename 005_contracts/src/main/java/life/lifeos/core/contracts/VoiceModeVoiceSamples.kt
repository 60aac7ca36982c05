/*
 * Holds optional en and ru voice sample strings, each defaulting to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeVoiceSamples(
    val en: String? = null,
    val ru: String? = null,
)
