package life.lifeos.core.featurekit.share

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.featurekit.files.IncomingContent

/**
 * One outside share as the app holds it: [contents] the incoming files,
 * [text] the message text riding with it, and [artifacts] any room artifacts
 * the share carries.
 */
class SharedItems(
    val contents: List<IncomingContent>,
    val text: String?,
    val artifacts: List<RoomArtifact> = emptyList(),
) {
    /** True when the share carried neither contents, artifacts, nor non-blank text —
     * nothing worth surfacing. */
    val isEmpty: Boolean get() = contents.isEmpty() && text.isNullOrBlank() && artifacts.isEmpty()
}
