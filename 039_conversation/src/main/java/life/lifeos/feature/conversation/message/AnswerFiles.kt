package life.lifeos.feature.conversation.message

import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.contracts.RoomArtifact

/** A message's file references: the downloads, the shareable files, and the presenter
 * that handles them. */
internal class AnswerFiles(
    val downloads: List<RoomArtifact>,
    val shares: List<RoomArtifact>,
    val presenter: ArtifactPresenter,
) {
    /** True when there is something to share and the presenter can share it. */
    val shared get() = shares.isNotEmpty() && presenter.canShare
}
