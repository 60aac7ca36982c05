/*
 * Shows a sheet where the user writes a note about the artifact being viewed and inserts it into a
 * conversation. ArtifactNoteOverlay watches the presenter's annotating state, builds an
 * ArtifactNoteModel for that artifact, starts its load and passes it to ArtifactNoteWindow. The
 * window draws everything from model state: the loading indicator, text preview or image, stale
 * notice, note fields, error banner and insert button. Insert runs on the window's coroutine
 * scope. When it succeeds, the overlay closes the viewer and full-screen view and pushes the
 * conversation route, and then the sheet closes itself.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys

@Composable
public fun ArtifactNoteOverlay(services: AppServices) {
    val presenter = services.artifacts.services.presenter
    // When nothing is being annotated, the overlay returns early and draws nothing.
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started.
    val initial = presenter.annotating.collectAsStateWithLifecycle().value ?: return
    val model =
        remember(initial, services) {
            ArtifactNoteModel(
                origin = initial,
                api =
                    ServerArtifactNoteApi(initial, services.artifacts.services),
                destination =
                    NoteDestination(
                        drafts = services.drafts,
                        localizer = services.localizer,
                        logger = services.logger,
                    ),
            )
        }
    // Keyed on the model, so load runs once for each model instance and is cancelled if the
    // overlay leaves composition.
    LaunchedEffect(model) { model.load() }
    // onInserted acts only when model.insertedSource is set. If it is null, nothing closes or
    // navigates, but the sheet still closes afterwards. The push is also skipped when
    // services.navigator is null.
    ArtifactNoteWindow(
        origin = initial,
        model = model,
        onInserted = {
            model.insertedSource?.let { source ->
                presenter.closeViewer()
                presenter.closeFullScreen()
                services.navigator?.push(
                    ConversationRoute(
                        roomId = source.roomId,
                        threadRootId = source.threadRootId,
                    ),
                )
            }
        },
        onClose = presenter::closeAnnotation,
    )
}

@Composable
public fun ArtifactNoteWindow(
    origin: ArtifactViewing,
    model: ArtifactNoteModel,
    onInserted: () -> Unit = {},
    onClose: () -> Unit,
) {
    // This scope belongs to the sheet's composition, so refresh and insert coroutines launched on
    // it are cancelled when the sheet is removed.
    val scope = rememberCoroutineScope()
    // The sheet is ModalWidth.L only for the exact mime "text/plain" and Xl for every other type.
    // It cannot be dismissed while model.checking is true.
    LifeOSSheet(
        onDismiss = onClose,
        head =
            SheetHead(
                title =
                    text(
                        StringKeys.conversationArtifactsContextDialogTitle,
                        mapOf("name" to origin.artifact.name),
                    ),
                closeTestId = "artifact-note-close",
            ),
        style =
            SheetStyle(
                presentation = SheetPresentation.Screen,
                width = if (origin.artifact.mime == "text/plain") ModalWidth.L else ModalWidth.Xl,
            ),
        dismissible = !model.checking,
    ) { control ->
        val sheetKind = LocalSheetKind.current ?: SheetKind.Sheet
        val gutter = sheetKind.gutter
        // Nothing has been loaded or shown yet, so the note fields and footer stay hidden.
        val unopened = !model.loading && model.preview == null && model.image == null
        // With fill = false, the column takes no more than the space left beside the footer.
        // Content taller than that scrolls inside it.
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            if (model.loading) {
                LoadingState(text(StringKeys.conversationArtifactsContextPreviewOpening))
            }
            // Preview and image are checked independently, so if the model holds both, both are
            // shown in that order.
            model.preview?.let { preview -> ArtifactNoteText(model, preview) }
            model.image?.let { image -> ArtifactNoteImage(model, image) }
            if (model.stale) {
                InlineStatus(
                    text(StringKeys.conversationArtifactsContextPreviewStale),
                    modifier = Modifier.testTag("artifact-note-stale"),
                    tone = InlineStatusTone.Info,
                )
            }
            if (!unopened) {
                NoteFields(model)
            }
            // failure.refresh decides whether the error banner offers a Refresh action. That
            // action reruns model.load on the sheet's scope, the same entry point the overlay uses
            // for the first load.
            model.failure?.let { failure ->
                Banner(
                    text = failure.text,
                    testId = "artifact-note-error",
                    tone = BannerTone.Error,
                    action =
                        if (failure.refresh) {
                            BannerAction(
                                title = text(StringKeys.conversationArtifactsContextDialogRefresh),
                                testId = "artifact-note-refresh",
                            ) { scope.launch { model.load() } }
                        } else {
                            null
                        },
                )
            }
            if (!unopened) {
                LifeOSText(
                    text = text(StringKeys.conversationArtifactsContextDialogHint),
                    style = TextStyle.Caption,
                    color = Palette.inkMuted,
                )
            }
        }
        // The footer is hidden until something has loaded or is loading. The button's label and
        // busy spinner follow model.checking, and it is clickable only when model.canInsert is
        // true.
        if (!unopened) {
            SheetFooter {
                LifeOSButton(
                    title =
                        if (model.checking) {
                            text(StringKeys.conversationArtifactsContextDialogChecking)
                        } else {
                            text(StringKeys.conversationArtifactsContextDialogInsert)
                        },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = model.canInsert,
                    busy = model.checking,
                    kind = ButtonKind.Primary,
                    testId = "artifact-note-insert",
                    onClick = {
                        scope.launch {
                            // onInserted runs only when insert returns true, and it runs before
                            // control.close, so navigation is requested while the sheet is still
                            // open. On false, the sheet stays open and nothing is called.
                            if (model.insert()) {
                                onInserted()
                                control.close()
                            }
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun NoteFields(model: ArtifactNoteModel) {
    LabeledField(label = text(StringKeys.conversationArtifactsContextDialogNote)) {
        // Editing is blocked while model.busy is true. The field grows from one to six lines
        // before it scrolls.
        LifeOSTextField(
            text = model.note,
            onTextChange = model::editNote,
            placeholder = "",
            enabled = !model.busy,
            lines = 1..6,
            testId = "artifact-note-text",
        )
    }
    // Only displays the note length against a literal limit of 2000; this text does not cut input.
    // For example, a 150-character note passes count 150 and limit 2000 to the string.
    LifeOSText(
        text =
            text(
                StringKeys.nativeArtifactsNoteCounter,
                mapOf(
                    "count" to model.note.length,
                    "limit" to 2000,
                ),
            ),
        modifier = Modifier.testTag("artifact-note-counter"),
        style = TextStyle.Caption,
        color = Palette.inkMuted,
    )
}
