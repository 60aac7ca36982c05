package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LocalLocalizer

/**
 * Caps how many eligible cards one screen warms, however many attachments it carries.
 */
private const val VIEWER_UI_PREFETCH = 12

/**
 * Warm the viewer-UI documents behind a screen's cards in the background.
 *
 * Only cards that offer a viewer UI and whose type the client config prefers as UI are considered,
 * bounded at [VIEWER_UI_PREFETCH] cards. Does nothing when no artifact renderers are provided.
 */
@Composable
fun PrefetchViewerUis(attachments: List<List<RoomArtifact>>, roomId: String) {
    val services = LocalArtifactRenderers.current?.services ?: return
    val language = LocalLocalizer.current.locale.rawValue
    val prefs = services.config.current
    val cards = remember(attachments, prefs) {
        // Counted after the filter, so the cap applies to eligible cards only; the sequence stops
        // reading once it has enough.
        attachments.asSequence()
            .flatten()
            .filter { it.viewerUi == true && prefs.prefersUi(ArtifactType.of(it), services.identity) }
            .take(VIEWER_UI_PREFETCH)
            .toList()
    }
    // Restarts on a new card list, room or language, cancelling any loop still running.
    LaunchedEffect(cards, roomId, language) {
        for (card in cards) {
            // Refresh only on a cache miss.
            if (services.viewerUis.load(card.id, language) == null) {
                services.viewerUis.refresh(roomId, card.id, language)
            }
        }
    }
}
