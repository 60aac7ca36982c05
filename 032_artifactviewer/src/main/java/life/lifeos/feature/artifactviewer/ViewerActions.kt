/*
 * Renders the artifact viewer's row of action buttons and runs what each one does.
 * ViewerActionButtons works out which actions count as handled or unfit, asks the presenter for
 * availability, and builds the row from the area's ordered actions. It then reports the hidden
 * actions and draws one IconButton per visible item. A click runs the embedder's handler if one is
 * registered; otherwise it launches perform, which calls the presenter's save, copy, annotate or
 * share. labelKey and perform both use savesToGallery, so a Download button's label always matches
 * what it does.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactActionItem
import life.lifeos.core.artifacts.ArtifactActionRow
import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.artifacts.ArtifactNoteAvailability
import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.copyImage
import life.lifeos.core.artifacts.saveToFiles
import life.lifeos.core.artifacts.saveToGallery
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Swaps the leading "artifact-" for the area's prefix. For example, an action testId of
 * "artifact-share" in Media gives "media-viewer-share". A testId without that prefix is kept whole
 * after the dash.
 */
fun ViewerArea.testId(action: ArtifactAction): String =
    "$prefix-${action.testId.removePrefix("artifact-")}"

/**
 * The viewer's action row for [target]. Actions that [ArtifactActionRow] hides are reported to the
 * presenter.
 */
@Composable
fun ViewerActionButtons(
    target: ViewerActionTarget,
    presenter: ArtifactPresenter,
    tint: Color = Color.Unspecified,
) {
    val origin = target.origin
    val area = target.area
    // This flag matters only in the media area, where it is passed to actionAvailability.
    val isPhoto = ArtifactDisplay.of(origin.artifact) == ArtifactDisplay.Photo
    // Actions the embedder handles count as handled, and so does the pencil where notes are supported.
    // The pencil is unavailable when notes aren't supported and the embedder doesn't handle it.
    val row = remember(origin.id, area, target.handlers.keys, presenter) {
        // Any action in this set counts as handled, so the presenter does not hide it as
        // unsupported.
        val shownByFlow = buildSet {
            addAll(target.handlers.keys)
            if (ArtifactNoteAvailability.supports(origin.artifact)) add(ArtifactAction.Pencil)
        }
        // Pencil is the only action ever marked unfit, and only when neither notes nor a handler
        // can serve it.
        val optedOut =
            if (ArtifactNoteAvailability.supports(origin.artifact) ||
                target.handlers.containsKey(ArtifactAction.Pencil)
            ) {
                emptySet()
            } else {
                setOf(ArtifactAction.Pencil)
            }
        val availability = presenter.actionAvailability(
            shownByFlow,
            (area == ViewerArea.Media) && isPhoto,
        ).copy(unfit = optedOut)
        // Items keep the area's order, and the row splits them into visible items and hidden ones.
        ArtifactActionRow.of(area.actions.map { ArtifactActionItem(it) }, availability)
    }
    // Because it is keyed on the hidden set, the presenter is told again each time that set
    // changes.
    LaunchedEffect(row.hidden) { presenter.reportHidden(row.hidden) }
    val busy by presenter.busy.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    row.items.forEach { item ->
        val action = item.action
        // While this artifact's id is in the presenter's busy set, Download shows the downloading
        // label and a busy button.
        val downloading = (action == ArtifactAction.Download) && (origin.id in busy)
        val label = if (downloading) {
            text(StringKeys.conversationArtifactsCardDownloading)
        } else {
            text(labelKey(action, area, presenter, origin), mapOf("name" to origin.artifact.name))
        }
        // A handler the embedder registers for this action runs instead of the default behaviour.
        val handler = target.handlers[action]
        // The handler replaces perform entirely, so a handled action never reaches the presenter's
        // defaults.
        val onClick = {
            handler?.invoke() ?: scope.launch { presenter.perform(action, area, origin) }
        }
        IconButton(
            icon = action.icon,
            label = label,
            testId = area.testId(action),
            onClick = { onClick() },
            tint = tint,
            busy = downloading,
        )
    }
}

private fun labelKey(
    action: ArtifactAction,
    area: ViewerArea,
    presenter: ArtifactPresenter,
    origin: ArtifactViewing,
) = when {
    // Download uses the gallery label only when perform would save to the gallery. Copy always
    // uses the copy-image label.
    action == ArtifactAction.Download && savesToGallery(area, presenter, origin) -> StringKeys.nativeArtifactsSaveToGallery
    action == ArtifactAction.Copy -> StringKeys.nativeArtifactsCopyImage
    else -> action.labelKey
}

/**
 * Download saves to the gallery only in the media area, when the presenter has a gallery and the
 * artifact's display fits it.
 */
private fun savesToGallery(area: ViewerArea, presenter: ArtifactPresenter, origin: ArtifactViewing): Boolean =
    (area == ViewerArea.Media) && presenter.hasGallery && ArtifactDisplay.of(origin.artifact).fitsGallery

/**
 * Download goes to the gallery or to files by the same test that labelKey uses. Any action not
 * named here goes to share.
 */
private suspend fun ArtifactPresenter.perform(action: ArtifactAction, area: ViewerArea, origin: ArtifactViewing) {
    when (action) {
        ArtifactAction.Download ->
            if (savesToGallery(area, this, origin)) {
                saveToGallery(listOf(origin.artifact), origin.roomId)
            } else {
                saveToFiles(listOf(origin.artifact), origin.roomId)
            }
        ArtifactAction.Copy -> copyImage(origin.artifact, origin.roomId)
        ArtifactAction.Pencil -> annotate(origin)
        else -> share(origin.artifact, origin.roomId)
    }
}
