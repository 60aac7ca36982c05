/*
 * Shows one room artifact fullscreen, chosen by the route's artifact and room ids. The presenter's
 * current viewing feeds a bar (title, facts subtitle, actions), a body or an empty state, and an
 * Ask bar. The room list and the room's timeline decide whether asking is offered. The body
 * reports its parsed grid shape back through local state, which the bar's subtitle then reads.
 * viewerContent classifies the artifact by whether its renderer resolves natively.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.RendererResolution
import life.lifeos.core.artifacts.TableShape
import life.lifeos.core.artifacts.rememberArtifactFacts
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.ArtifactViewerRoute
import life.lifeos.core.strings.failureText

/**
 * The fullscreen viewer surface: a persistent top bar over the artifact body,
 * with an Ask field at the bottom when the room has an agent.
 */
@Composable
public fun ArtifactViewerScreen(route: ArtifactViewerRoute, services: AppServices) {
    val presenter = services.artifacts.services.presenter
    // Null when the presenter is showing a different artifact than the route names, so a stale
    // viewing never appears under this route.
    val viewing = presenter.viewing.collectAsStateWithLifecycle().value?.takeIf { it.id == route.artifactId }
    val rooms by services.rooms.rooms.collectAsStateWithLifecycle()
    // The timeline state flow is looked up once per room id; collection happens outside remember
    // so updates still recompose.
    val opened = remember(route.roomId) { services.timelines.timeline(route.roomId).state }
        .collectAsStateWithLifecycle().value
    val room = rooms.firstOrNull { it.id == route.roomId }
    // The timeline's room is null until the timeline state exists, so the listed room is also
    // passed.
    val canAsk = AskAvailability.hasAgent(opened?.room, room)
    // The grid shape reported by the open body.
    val tableShape = remember(route.artifactId) { mutableStateOf<TableShape?>(null) }
    val content = viewing?.let { viewerContent(it.artifact, services) }
    val localizer = LocalLocalizer.current

    Column(Modifier.fillMaxSize().background(Palette.surface).imePadding()) {
        ViewerBar(
            title = viewing?.artifact?.let { ArtifactCaption.title(it, localizer) }.orEmpty(),
            subtitle = viewing?.takeIf { content != ViewerContent.Structural }?.let { viewerSubtitle(it, content, tableShape.value) },
        ) {
            // The artifact's own actions on the bar, absent for structural content.
            if (viewing != null && content != ViewerContent.Structural) {
                ViewerActionButtons(
                    target = ViewerActionTarget(
                        origin = viewing,
                        area = ViewerArea.Document,
                        handlers = rememberViewerHandlers(viewing, room, services),
                    ),
                    presenter = presenter,
                )
            }
        }
        // Weight lets the body take whatever height the bar and the optional Ask bar leave.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (viewing != null && content != null) {
                // Writing the reported shape recomposes the bar, replacing counted facts with the
                // parsed grid.
                ViewerBody(viewing, content, services) { shape -> tableShape.value = shape }
            } else {
                // No matching artifact is open.
                EmptyState(
                    icon = IconName.DOCUMENT,
                    title = failureText(localizer, "unknown_artifact"),
                    testId = "viewer-missing",
                )
            }
        }
        // Sending a question closes the viewer through the presenter.
        if (canAsk && viewing != null) {
            AskBar(
                model = rememberAskModel(route, viewing, services),
                services = services,
                onSent = presenter::closeViewer,
            )
        }
    }
}

/**
 * Only a Native resolution counts as natively renderable; any other resolution result passes
 * false.
 */
public fun viewerContent(artifact: RoomArtifact, services: AppServices): ViewerContent =
    ViewerContent.of(artifact, services.artifacts.resolve(artifact) is RendererResolution.Native)

/**
 * The bar's facts line: the [TableShape] caption for a Spreadsheet's parsed
 * grid, or for a Table's parsed or counted shape; otherwise the shared
 * artifact fact line.
 */
@Composable
private fun viewerSubtitle(
    origin: ArtifactViewing,
    content: ViewerContent?,
    parsedShape: TableShape?,
): String {
    val localizer = LocalLocalizer.current
    val facts = rememberArtifactFacts(origin)
    // Spreadsheets use only the parsed grid. Tables fall back to counted facts, for example rows
    // 12 and columns 3 give TableShape(12, 3), but only when both counts are present.
    val shape = when (content) {
        ViewerContent.Spreadsheet -> parsedShape
        ViewerContent.Table -> parsedShape
            ?: facts.rows?.let { rows -> facts.columns?.let { columns -> TableShape(rows, columns) } }
        else -> null
    }
    // With no shape, as for other content kinds or a Table missing a count, the shared fact line
    // is used.
    return shape?.let { ArtifactCaption.tableShape(it, localizer) }
        ?: ArtifactCaption.of(origin.artifact, facts, localizer)
}
