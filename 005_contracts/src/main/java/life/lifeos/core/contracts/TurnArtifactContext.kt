/*
 * Serializable record that pairs a verified artifact context with its author, its room and an
 * optional thread root.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TurnArtifactContext(
    val author: TurnArtifactContextAuthor,
    val context: VerifiedArtifactContext,
    val roomId: String,
    val threadRootId: String? = null,
)
