/*
 * Shows a dialog for the artifact the presenter has pending for hand-off, offering to open it in
 * another app or save a copy. HandoffWindow watches presenter.handoff with lifecycle awareness and
 * draws nothing while it is null; otherwise it builds a sheet holding the file row, a hint and the
 * buttons. HandoffButtons allows one action at a time, runs perform in a coroutine and clears its
 * busy marker when that finishes. Open closes the hand-off only after a successful open, while
 * Download leaves the dialog up. The buttons stack on a bottom sheet and sit side by side in any
 * other container.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactFileKind
import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.openExternally
import life.lifeos.core.artifacts.saveToFiles
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The open &amp; download dialog for an artifact handed off to other apps.
 *
 * Its two actions are opening the file externally and saving a copy of it.
 * Nothing is shown while no hand-off is pending.
 */
@Composable
fun HandoffWindow(presenter: ArtifactPresenter) {
    val handoff = presenter.handoff.collectAsStateWithLifecycle().value
    // While no hand-off is pending the composable returns before emitting anything; a new value
    // from the presenter recomposes it and the sheet appears.
    val origin = handoff ?: return
    val artifact = origin.artifact
    val title = ArtifactCaption.title(artifact, LocalLocalizer.current)
    // Remembered per presenter so the dismiss callback keeps the same identity across
    // recompositions.
    val close = remember(presenter) { presenter::closeHandoff }

    LifeOSSheet(
        onDismiss = close,
        style = SheetStyle(width = ModalWidth.L),
        head = SheetHead(
            title = title,
            closeTestId = "artifact-preview-close",
        ),
    ) {
        // Without a provided sheet kind the gutter is taken from the plain sheet style.
        val kind = LocalSheetKind.current ?: SheetKind.Sheet
        val gutter = kind.gutter
        Column(
            modifier = Modifier.padding(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            HandoffFile(origin, title)
            LifeOSText(
                text = text(StringKeys.nativeArtifactsPreviewDocumentHint),
                style = TextStyle.BodyS,
                color = Palette.inkMuted,
            )
            HandoffButtons(origin, presenter)
        }
    }
}

/** The file the dialog is about: glyph, title and caption on one row. */
@Composable
private fun HandoffFile(origin: ArtifactViewing, title: String) {
    val artifact = origin.artifact
    Box(modifier = Modifier.surface(shape = CardShape)) {
        // With onClick null the row only displays; its icon is derived from the artifact's name
        // and MIME type.
        ListRow(
            title = title,
            testId = "artifact-preview-file",
            onClick = null,
            sub = ArtifactCaption.file(artifact, LocalLocalizer.current),
            leading = RowLeading.Icon(ArtifactFileKind.of(artifact.name, artifact.mime).icon),
        )
    }
}

/**
 * `Open` and `Download`: stacked on a bottom sheet, side by side
 * in a dialog.
 */
@Composable
private fun HandoffButtons(origin: ArtifactViewing, presenter: ArtifactPresenter) {
    // This scope belongs to the composition, so leaving the dialog cancels any hand-off still
    // running.
    val scope = rememberCoroutineScope()
    // Keyed on the artifact: a different one starts without a busy state.
    val busy = remember(origin.id) { mutableStateOf<HandoffAction?>(null) }

    // The lambda is rebuilt only when one of its keys changes, which keeps the buttons' remembered
    // click handlers stable between recompositions.
    val run: (HandoffAction) -> Unit = remember(busy, scope, origin, presenter) {
        { action ->
            if (busy.value == null) { // one hand-off at a time
                scope.launch {
                    // Only the button matching the running action shows a spinner; a tap on either
                    // button is ignored until busy is cleared again.
                    busy.value = action
                    try {
                        perform(action, origin, presenter)
                    } finally {
                        // Runs on success, exception or cancellation alike, so a failed save or
                        // open never leaves a button stuck busy.
                        busy.value = null
                    }
                }
            }
        }
    }

    val open: @Composable (Modifier) -> Unit = { modifier ->
        LifeOSButton(
            title = text(StringKeys.conversationArtifactsOpenOpen),
            testId = "artifact-preview-open",
            onClick = remember(run) { { run(HandoffAction.Open) } },
            modifier = modifier,
            icon = IconName.EXTERNAL_LINK,
            busy = busy.value == HandoffAction.Open,
            enabled = true,
        )
    }
    val download: @Composable (Modifier) -> Unit = { modifier ->
        LifeOSButton(
            title = text(StringKeys.conversationArtifactsPreviewDownload),
            testId = "artifact-preview-download",
            onClick = remember(run) { { run(HandoffAction.Download) } },
            modifier = modifier,
            kind = ButtonKind.Secondary,
            icon = IconName.DOWNLOAD,
            busy = busy.value == HandoffAction.Download,
            enabled = true,
        )
    }

    // Only an explicit Sheet gets the stacked layout; a null kind or any other kind takes the row
    // branch.
    if (LocalSheetKind.current == SheetKind.Sheet) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            open(Modifier)
            download(Modifier)
        }
    } else {
        // Equal weights, so both buttons share the row evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            // The row puts Download first and Open second, the reverse of the stacked order.
            download(Modifier.weight(1f))
            open(Modifier.weight(1f))
        }
    }
}

/**
 * Suspends for the whole presenter call, so the busy state set by run covers the complete action.
 */
private suspend fun perform(
    action: HandoffAction,
    origin: ArtifactViewing,
    presenter: ArtifactPresenter,
) {
    when (action) {
        HandoffAction.Open -> {
            // Only dismiss what actually opened, so the user can try again.
            val opened = presenter.openExternally(origin.artifact, origin.roomId)
            if (opened) presenter.closeHandoff()
        }
        HandoffAction.Download -> {
            // The single artifact is wrapped in a one-element list; the hand-off stays pending
            // afterwards, so Open remains available.
            presenter.saveToFiles(listOf(origin.artifact), origin.roomId)
        }
    }
}
