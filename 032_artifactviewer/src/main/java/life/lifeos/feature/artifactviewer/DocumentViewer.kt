package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.DocumentPhase
import life.lifeos.core.artifacts.UiDocumentPage
import life.lifeos.core.artifacts.UiTreeHost
import life.lifeos.core.artifacts.UiTreeReadingHost
import life.lifeos.core.artifacts.rememberDocumentPhase
import life.lifeos.core.artifacts.thumbnailsInPlace
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.featurekit.rememberTimeFormat

/**
 * Viewer for a composed document artifact. Loads the document phase for [origin]
 * and renders it read-only: a loading indicator, a retry state on failure, a plain
 * text fallback, or the decoded tree as a deck or a single page.
 */
@Composable
fun DocumentViewer(
    origin: ArtifactViewing,
    artifacts: ArtifactServices,
    /** Fired once the document resolves as unavailable. */
    onUnavailable: () -> Unit,
) {
    // The retry knob keys the one load; a retry bumps it.
    val id = origin.id
    // Keyed on id, so opening a different artifact starts again at attempt 0 instead of carrying
    // over the previous document's retry count.
    var attempt by remember(id) { mutableIntStateOf(0) }
    // Passing attempt makes each retry bump start a fresh load for the same origin.
    val phase = rememberDocumentPhase(origin, artifacts, attempt)

    when (phase) {
        DocumentPhase.Loading -> SiteLoading()
        // Keyed on id, so recomposing while unavailable does not fire the callback again; only a
        // new id does.
        DocumentPhase.Unavailable ->
            LaunchedEffect(id) { onUnavailable() }
        is DocumentPhase.Failed -> RetryState(phase.error.viewerMessage(), onRetry = { attempt++ })
        // Plain text fallback, shown in a scrollable readable column.
        is DocumentPhase.Fallback ->
            Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                LifeOSText(
                    text = phase.text,
                    style = TextStyle.BodyL,
                    modifier =
                        Modifier
                            .readableColumn()
                            .padding(Spacing.step4)
                            .testTag("ui-document-fallback"),
                )
            }
        is DocumentPhase.Ready -> {
            val time = rememberTimeFormat()
            // Read-only host: nothing is pressable; decks keep their images, pages show
            // thumbnails in place.
            val host = remember(phase, time) {
                // Rebuilt only when the phase or time format changes, so recompositions within one
                // Ready phase reuse the same host.
                UiTreeReadingHost(
                    time,
                    Unpressable,
                    if (phase.deck) phase.images else phase.images.thumbnailsInPlace(),
                )
            }
            // Deck and single page share the same DocumentLinks wrapper and logger; only the
            // renderer differs.
            DocumentLinks(artifacts.logger) {
                if (phase.deck) {
                    DocumentDeck(phase.tree, host)
                } else {
                    DocumentPageView(phase, host)
                }
            }
        }
    }
}

/** Renders a ready single-page document filling the available space. */
@Composable
private fun DocumentPageView(phase: DocumentPhase.Ready, host: UiTreeHost) {
    UiDocumentPage(phase.tree, host, Modifier.fillMaxSize())
}
