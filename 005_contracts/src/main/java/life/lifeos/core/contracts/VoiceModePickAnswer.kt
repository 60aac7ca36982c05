/*
 * Serializable record pairing an id with a list of attachment id strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModePickAnswer(
    val attachmentIds: List<String>,
    val id: String,
)
