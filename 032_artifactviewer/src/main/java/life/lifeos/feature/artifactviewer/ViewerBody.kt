/*
 * Picks how an opened artifact's body is drawn, switching on its ViewerContent kind. Kinds read
 * from a local file go through LocalDocument, which hands its file to a matching document view
 * along with the ArtifactServices bundle. Images, audio and the structural card are drawn straight
 * from the artifact. The External kind draws nothing and reroutes the artifact through the
 * presenter. ExternalDocument shows a download state while the presenter marks the artifact busy,
 * and otherwise offers to open it outside the app.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactAudioRow
import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactCardStage
import life.lifeos.core.artifacts.ArtifactFactSource
import life.lifeos.core.artifacts.ArtifactFileKind
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.LocalArtifactCardStage
import life.lifeos.core.artifacts.TableShape
import life.lifeos.core.artifacts.TextFormat
import life.lifeos.core.artifacts.ZoomableImage
import life.lifeos.core.artifacts.content
import life.lifeos.core.artifacts.openExternally
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys

/** Renders the body for the given [ViewerContent] kind. */
@Composable
fun ViewerBody(
    origin: ArtifactViewing,
    content: ViewerContent,
    services: AppServices,
    onTableShape: (TableShape) -> Unit,
) {
    // The ArtifactServices bundle goes to LocalDocument and to each document view, while the card
    // below is reached through services.artifacts itself.
    val artifacts = services.artifacts.services
    when (content) {
        // The artifact's own facts view: the shared card at the panel stage.
        ViewerContent.Structural -> Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Box(
                modifier = Modifier.readableColumn().padding(Spacing.step4),
                contentAlignment = Alignment.TopStart,
            ) {
                // The Panel stage is provided only around this card, and an empty members list
                // means no member artifacts are shown with it.
                CompositionLocalProvider(LocalArtifactCardStage provides ArtifactCardStage.Panel) {
                    services.artifacts.Card(origin = origin, members = emptyList())
                }
            }
        }
        // Payload shares the text view with Text and Markdown; only the TextFormat passed in
        // differs, here JSON.
        ViewerContent.Payload -> LocalDocument(origin, artifacts) { file -> TextDocumentView(file, artifacts, TextFormat.Json) }
        // Images skip LocalDocument and load from a remote source built from the artifact and its
        // room id, with the artifact name as the description.
        ViewerContent.Image -> ZoomableImage(
            source = RemoteImageSource.content(origin.artifact, origin.roomId),
            description = origin.artifact.name,
        )
        ViewerContent.Audio -> Column(modifier = Modifier.fillMaxSize().readableColumn().padding(Spacing.step4)) {
            ArtifactAudioRow(origin)
        }
        ViewerContent.Pdf -> LocalDocument(origin, artifacts) { file -> PdfDocumentView(file, artifacts) }
        ViewerContent.Docx -> LocalDocument(origin, artifacts) { file -> DocxDocumentView(origin, file, artifacts) }
        ViewerContent.Text -> LocalDocument(origin, artifacts) { file ->
            TextDocumentView(file, artifacts, TextFormat.Plain)
        }
        ViewerContent.Markdown -> LocalDocument(origin, artifacts) { file ->
            TextDocumentView(file, artifacts, TextFormat.Markdown)
        }
        // The delimiter comes from tableDelimiter, and onTableShape passes the shape reported by
        // the view up to the caller.
        ViewerContent.Table -> LocalDocument(origin, artifacts) { file ->
            TableDocumentView(file, tableDelimiter(origin), artifacts, onTableShape)
        }
        // Origin, file and the shape callback travel together as one SpreadsheetTarget.
        ViewerContent.Spreadsheet -> LocalDocument(origin, artifacts) { file ->
            SpreadsheetDocumentView(SpreadsheetTarget(origin, file, onTableShape), artifacts)
        }

        // Nothing is drawn for this kind; HandOff only runs its effect.
        ViewerContent.External -> HandOff(origin, services)
    }
}

/**
 * Closes the viewer, then opens the artifact again through the presenter, once per [origin].
 */
@Composable
private fun HandOff(origin: ArtifactViewing, services: AppServices) {
    val presenter = services.artifacts.services.presenter
    // Keyed on origin, the effect runs when HandOff enters composition and again only if origin
    // changes, so recomposing with the same origin does not repeat it; the viewer is always closed
    // before the open call.
    LaunchedEffect(origin) {
        presenter.closeViewer()
        presenter.open(origin, emptyList())
    }
}

/** The delimiter of a tabular artifact; a comma when none is known. */
private fun tableDelimiter(origin: ArtifactViewing): Char =
    (ArtifactFactSource.of(origin.artifact) as? ArtifactFactSource.Table)?.delimiter ?: ','

/** No in-app reader for this kind: say so and offer to open it externally. */
@Composable
fun ExternalDocument(origin: ArtifactViewing, artifacts: ArtifactServices) {
    val presenter = artifacts.presenter
    // busy is read as a collection of ids being fetched, collected with lifecycle awareness so the
    // check below follows its updates.
    val busy by presenter.busy.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current

    // While this artifact's id is busy the loading label replaces the empty state; once the id
    // leaves the set, recomposition brings the empty state back.
    if (origin.id in busy) {
        LoadingState(label = text(StringKeys.conversationArtifactsCardDownloading))
        return
    }
    EmptyState(
        icon = ArtifactFileKind.of(origin.artifact.name, origin.artifact.mime).icon,
        title = ArtifactCaption.title(origin.artifact, localizer),
        testId = "artifact-file",
        message = ArtifactCaption.file(origin.artifact, localizer),
        actionTitle = text(StringKeys.conversationArtifactsOpenOpen),
        onAction = { scope.launch { presenter.openExternally(origin.artifact, origin.roomId) } },
    )
}
