package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.MarkdownDocument
import life.lifeos.core.artifacts.TextFormat
import life.lifeos.core.artifacts.TextPages
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Renders a text file read on a background thread, as Markdown blocks or as a paged lazy list.
 * A failed read and a JSON payload that failed pretty-printing (shown raw) are logged as warnings
 * in [logOutcome]; a failed Markdown parse (falls back to paged rendering) is logged as an error in [read].
 */
@Composable
internal fun TextDocumentView(
    file: File,
    services: ArtifactServices,
    format: TextFormat,
) {
    // Keyed on file and format, so a change to either restarts the read and shows Loading again;
    // the read runs on the IO dispatcher to keep it off the main thread.
    val load by produceState<TextLoad>(TextLoad.Loading, file, format) {
        value = withContext(Dispatchers.IO) { read(file, format, services) }
    }
    // Keyed on the load state, so each settled outcome is logged once rather than on every
    // recomposition.
    LaunchedEffect(load) { logOutcome(load, format, services) }
    when (val state = load) {
        is TextLoad.Loading -> LoadingState(text(StringKeys.conversationArtifactsCardDownloading))
        is TextLoad.Failed ->
            EmptyState(
                icon = IconName.FILE_TEXT,
                title = text(StringKeys.nativeArtifactsFileFailed),
                testId = "viewer-text-failed",
            )
        is TextLoad.Ready -> {
            val md = state.blocks
            // The truncated flag is passed on so the Markdown view can also mark cut-off content.
            if (md != null) MarkdownList(md, truncated = state.pages.truncated) else TextPagesList(state.pages)
        }
    }
}

/** Reads the file and, for Markdown, parses it; a parse failure degrades to paged rendering. */
private fun read(
    file: File,
    format: TextFormat,
    services: ArtifactServices,
): TextLoad {
    val pages = try {
        TextPages.read(file, format)
    } catch (failure: IOException) {
        // Only an IOException becomes Failed, and only its class name is kept as the reason; other
        // exceptions propagate.
        return TextLoad.Failed(failure.javaClass.simpleName)
    }
    if (format != TextFormat.Markdown) return TextLoad.Ready(pages)
    return try {
        TextLoad.Ready(pages, MarkdownDocument.parse(pages.text))
    } catch (failure: RuntimeException) {
        services.logger.error("viewer_markdown_failed", failure)
        TextLoad.Ready(pages)
    }
}

/** Emits the non-happy-path observability events for a settled [load]. */
private fun logOutcome(
    load: TextLoad,
    format: TextFormat,
    services: ArtifactServices,
) {
    when (load) {
        is TextLoad.Ready -> {
            // Only a complete JSON payload that failed to format is warned about; a truncated one
            // is skipped.
            if (format == TextFormat.Json && !load.pages.formatted && !load.pages.truncated) {
                services.logger.warning("viewer_payload_not_json")
            }
        }
        is TextLoad.Failed -> services.logger.warning("viewer_text_unreadable", mapOf("reason" to load.reason))
        is TextLoad.Loading -> Unit
    }
}

/** Paged raw-text list, one chunk per item, used for non-Markdown formats and the Markdown parse fallback. */
@Composable
private fun TextPagesList(pages: TextPages) {
    val style = textStyle(TextStyle.MonoRegular).copy(color = Palette.ink)
    SelectionContainer(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(Spacing.step4),
        ) {
            items(pages.chunks) { chunk -> BasicText(text = chunk, style = style) }
            // The notice comes after the last chunk.
            if (pages.truncated) item { textTruncatedNote() }
        }
    }
}
