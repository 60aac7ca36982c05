/*
 * Shows one studio work in a popover sheet and lets the user preview, save or leave for its room.
 * The `saving` and `saveFailed` flags are keyed on the work, so they reset when another work is
 * shown. A save runs in a coroutine: it fetches the file through the model, then passes its name,
 * mime type and bytes to the file saver. Both the saver's callback and the launch result can set
 * the failure flag, which shows an inline error under the prompt.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.MediaThumbnail
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.rememberFileSaver
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.StudioModel
import life.lifeos.feature.studio.model.Work

/**
 * Sheet for a single work: a preview that opens the media viewer, the work's facts and prompt, and buttons to save the
 * file and to open the room the work came from.
 */
@Composable
public fun WorkSheet(work: Work, model: StudioModel) {
    // Scope tied to this composition, so a save started by a click is cancelled if the sheet
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // Keying on `work.key` drops a stale busy spinner or error when the sheet switches to a
    // different work.
    var saving by remember(work.key) { mutableStateOf(false) }
    var saveFailed by remember(work.key) { mutableStateOf(false) }
    // The saver reports its own outcome here as well, so a save that later fails or succeeds
    // updates the error line.
    val saver = rememberFileSaver { saved -> saveFailed = !saved }
    val media = work.artifact

    // Dismissing the sheet goes through `model.closeWork`, and a work with no title gets the
    // localized unnamed label.
    LifeOSSheet(
        onDismiss = model::closeWork,
        style = SheetStyle(presentation = SheetPresentation.Popover),
        head =
            SheetHead(title = work.title ?: text(StringKeys.studioWorkUnnamed), closeTestId = "studio-work-close"),
    ) {
        // A weight with `fill = false` lets the body shrink to its content but no further than the
        // room the footer leaves, and it scrolls past that. The gutter uses `SheetKind.Sheet` when
        // no sheet kind is provided.
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = (LocalSheetKind.current ?: SheetKind.Sheet).gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            if (media != null && work.readiness == Work.Readiness.Ready) {
                // Only a finished work has a file to show.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(Metrics.studioWorkPreviewHeight)
                            .surface(SurfaceTone.Sunken, TileShape)
                            .clickable {
                                // The viewer gets a list holding only this artifact, so there is
                                // nothing else to page to.
                                model.media.presenter.openMedia(
                                    ArtifactViewing(media, work.roomId, work.messageId),
                                    listOf(media),
                                )
                            }.testTag("studio-work-preview"),
                ) {
                    MediaThumbnail(artifact = media, roomId = work.roomId, services = model.media)
                }
            }

            // The room title comes from the model, since the work holds only the room id.
            WorkFacts(work, roomTitle = model.roomTitle(work))

            LifeOSText(
                text = work.prompt ?: text(StringKeys.studioWorkPromptMissing),
                style = TextStyle.Body,
                modifier = Modifier.testTag("studio-work-prompt"),
            )

            // The error stays visible until a later save succeeds or the sheet is keyed to another
            // work.
            if (saveFailed) {
                InlineStatus(
                    text = text(StringKeys.nativeStudioWorkSaveFailed),
                    tone = InlineStatusTone.Error,
                    modifier = Modifier.testTag("studio-work-save-failed"),
                )
            }
        }

        SheetFooter {
            // Same test as the preview: the download button only appears when there is a finished
            // file.
            if (media != null && work.readiness == Work.Readiness.Ready) {
                LifeOSButton(
                    title = text(StringKeys.studioWorkDownload),
                    testId = "studio-work-download",
                    kind = ButtonKind.Secondary,
                    busy = saving,
                    enabled = true,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            // Marks the button busy for the whole fetch-and-save.
                            saving = true
                            val file = model.fetchFile(work)
                            // A null fetch marks the save failed and short-circuits, so the saver
                            // is never launched; otherwise a false result from `saver.launch`
                            // marks it failed.
                            saveFailed = file == null || !saver.launch(file.name, file.mime, file.bytes)
                            saving = false
                        }
                    },
                )
            }

            // Opening the room is always offered, even when the work has no file yet.
            LifeOSButton(
                title = text(StringKeys.studioWorkOpenRoom),
                testId = "studio-work-open-room",
                enabled = true,
                modifier = Modifier.weight(1f),
                onClick = { model.openConversation(work) },
            )
        }
    }
}
