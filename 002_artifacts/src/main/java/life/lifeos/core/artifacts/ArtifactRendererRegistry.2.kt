package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.RoomArtifact

/**
 * Defaults to null, meaning no registry is installed and cards fall back to the stub; being
 * static, replacing it recomposes the whole provided subtree.
 */
val LocalArtifactRenderers =
    staticCompositionLocalOf<ArtifactRendererRegistry?> {
        null
    }

val LocalUiTreeCardHost =
    staticCompositionLocalOf<UiTreeHost?> {
        null
    }

/**
 * Render an artifact as a card. Falls back to [ArtifactStubCard] when no registry is provided.
 */
@Composable
fun ArtifactCardView(
    artifact: RoomArtifact,
    roomId: String,
    messageId: String?,
    modifier: Modifier = Modifier,
) {
    // Keyed on all three inputs so the same ArtifactViewing survives recompositions and is rebuilt
    // only when one of them changes.
    val origin = remember(artifact, roomId, messageId) { ArtifactViewing(artifact, roomId, messageId) }
    Box(modifier) {
        ArtifactCardSlot(origin = origin, members = emptyList())
    }
}

/**
 * Render the card slot by `origin`/`members`. Stub fallback when no registry is installed.
 */
@Composable
fun ArtifactCardSlot(
    origin: ArtifactViewing,
    members: List<RoomArtifact>?,
) {
    val registry = LocalArtifactRenderers.current
    if (registry != null) {
        registry.Card(origin, members)
    } else {
        ArtifactStubCard(origin)
    }
}

/**
 * The service registry of the provided renderer registry, or null when none is installed.
 */
@Composable
fun artifactServices(): ArtifactServices? = LocalArtifactRenderers.current?.services
