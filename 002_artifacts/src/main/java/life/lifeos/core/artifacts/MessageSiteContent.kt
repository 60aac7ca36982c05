package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key

import life.lifeos.core.contracts.RoomArtifact

/**
 * The cards one message renders: one [ArtifactCardSlot] per site origin, carrying that
 * site's member files, plus the attachments left over for file cards.
 */
class MessageSiteContent(
    private val origins: List<Pair<ArtifactViewing, List<RoomArtifact>?>>,
    /** The file cards rendered below the site cards. */
    val remaining: List<RoomArtifact>,
) {
    /** Every origin's site artifact followed by its members, without repeating the site itself. */
    val files: List<RoomArtifact>
        get() = origins.flatMap { (origin, members) ->
            listOf(origin.artifact) + members.orEmpty().filter { it.id != origin.artifact.id }
        }

    @Composable fun Preview() = Render(SiteCardPlacement.Preview)

    @Composable fun Controls() = Render(SiteCardPlacement.Controls)

    @Composable
    private fun Render(placement: SiteCardPlacement) {
        // Preview and Controls render the same origins; only the placement provided to the slots
        // differs.
        CompositionLocalProvider(LocalSiteCardPlacement provides placement) {
            // Keying by artifact id keeps each slot's remembered state with its origin when
            // origins are reordered, added or removed.
            origins.forEach { (origin, members) -> key(origin.artifact.id) { ArtifactCardSlot(origin, members) } }
        }
    }
}
