/*
 * Shows a downloaded artifact inside the viewer. LocalDocument asks the services' downloads for
 * the artifact's local file and shows a loading label or a retry state until a file exists; it
 * then hands the file to a content lambda. For PDFs, PdfDocumentView opens the file on the IO
 * dispatcher and logs a failed open. It closes the opened pages when they are replaced or leave
 * composition. PdfPageList gives each page one lazy item sized to the available pixel width, and
 * PdfPageView renders its page in its own producer behind a placeholder aspect.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.artifacts.ArtifactSkeleton
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.PdfPages
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Fetches the artifact's local file and shows [content] with it. A failure is logged with its
 * [viewerReason] (never the path) and offered for retry.
 *
 * [attempt] re-runs the fetch for [RetryState]; keying the effect on it (together with the
 * artifact id) makes a retry actually re-fetch the same artifact.
 */
@Composable
internal fun LocalDocument(
    origin: ArtifactViewing,
    services: ArtifactServices,
    content: @Composable (File) -> Unit,
) {
    // All three states are remembered per origin.id, so switching to another artifact resets the
    // counter, the file and the failure instead of briefly showing the previous artifact's file.
    var attempt by remember(origin.id) { mutableIntStateOf(0) }
    var file by remember(origin.id) { mutableStateOf<File?>(null) }
    var failure by remember(origin.id) { mutableStateOf<StringKey?>(null) }
    LaunchedEffect(origin.id, attempt) {
        // Clearing failure first makes a retry show the loading label again, since file is still
        // null after a failure.
        failure = null
        try {
            file = services.downloads.file(origin.roomId, origin.artifact)
        } catch (cancelled: CancellationException) {
            // Rethrowing lets the effect stop cleanly when the id or attempt changes or the
            // composable leaves; the Exception branch below would otherwise record it as a fetch
            // failure.
            throw cancelled
        } catch (expected: Exception) {
            // Record the failure reason (no path, no bytes), then show a sanitized message.
            services.logger.warning(
                "viewer_file_failed",
                mapOf(
                    "artifact" to origin.id,
                    "reason" to expected.viewerReason(),
                ),
            )
            // Only a StringKey is stored, so the screen shows a message key rather than the
            // exception's own text.
            failure = expected.viewerMessage()
        }
    }
    when (val shown = file) {
        // A null file with a failure shows RetryState; incrementing attempt restarts the effect
        // for the same id. For example, attempt 0 fails, a tap sets it to 1, and the fetch runs
        // again.
        null -> failure?.let { RetryState(it, onRetry = { attempt += 1 }) }
            ?: LoadingState(label = text(StringKeys.conversationArtifactsCardDownloading))
        else -> content(shown)
    }
}

/** A retryable failure state: names the miss and offers a second tap on the same artifact. */
@Composable
internal fun RetryState(title: StringKey, onRetry: () -> Unit) {
    EmptyState(
        icon = IconName.ALERT,
        title = text(title),
        testId = "viewer-retry",
        actionTitle = text(StringKeys.commonRetry),
        onAction = onRetry,
    )
}

/** In-app PDF rendering: the opened document is closed when it leaves the composition. */
@Composable
internal fun PdfDocumentView(file: File, services: ArtifactServices) {
    // Null means still opening; the Result separates a failed open from a successful one. Keying
    // on file reopens when a different file arrives.
    val pages by produceState<Result<PdfPages>?>(null, file) {
        // runCatching keeps a failed open as a value that the branches below can show.
        value = withContext(Dispatchers.IO) { runCatching { PdfPages.open(file) } }
    }
    val opened = pages?.getOrNull()
    // Keyed on the opened instance: when new pages replace old ones, onDispose closes the old
    // instance. Leaving composition closes the current one, and a null opened closes nothing.
    DisposableEffect(opened) { onDispose { opened?.close() } }
    // Logs once per result, using the message or, when that is null, the exception's simple class
    // name.
    LaunchedEffect(pages) {
        pages?.exceptionOrNull()?.let { failure ->
            services.logger.warning(
                "viewer_pdf_unreadable",
                mapOf("reason" to (failure.message ?: failure::class.java.simpleName)),
            )
        }
    }
    when {
        pages == null -> LoadingState(
            label = text(StringKeys.nativeArtifactsPreviewPending),
        )
        // Reached only when pages holds a failed Result.
        opened == null -> EmptyState(
            icon = IconName.FILE_PDF,
            title = text(StringKeys.nativeArtifactsPreviewUnavailableCorrupt),
            testId = "viewer-pdf-failed",
        )
        else -> PdfPageList(opened)
    }
}

@Composable
private fun PdfPageList(pages: PdfPages) {
    val localizer = LocalLocalizer.current
    BoxWithConstraints(Modifier.fillMaxSize().background(Palette.surfaceSunken)) {
        // Pixel width of the box before the list's content padding; every page renders at this
        // width.
        val widthPx = constraints.maxWidth
        LazyColumn(
            contentPadding = PaddingValues(Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // One lazy item per page, so pages are composed and rendered only as they scroll into
            // view.
            items(pages.count) { index ->
                val position = localizer.text(
                    StringKeys.nativeMediaViewerCounter,
                    mapOf("index" to (index + 1), "count" to pages.count),
                )
                PdfPageView(
                    pages,
                    index,
                    widthPx,
                    Modifier.semantics {
                        // The page counter (index is zero-based, so the first of 12 pages reads
                        // index 1, count 12) is the only accessibility text, because the Image has
                        // a null contentDescription.
                        contentDescription = position
                    },
                )
            }
        }
    }
}

@Composable
private fun PdfPageView(pages: PdfPages, index: Int, widthPx: Int, modifier: Modifier) {
    // The keys restart rendering when pages, index or width change, for example a new widthPx
    // after rotation. Only IOException becomes Failed; other exceptions are not caught here.
    val state by produceState<PdfPageState>(PdfPageState.Loading, pages, index, widthPx) {
        value = try {
            PdfPageState.Ready(pages.aspect(index), pages.render(index, widthPx))
        } catch (unreadable: IOException) {
            PdfPageState.Failed
        }
    }
    // Width/height placeholder until the page's own aspect is known.
    val aspect = when (val shown = state) {
        is PdfPageState.Ready -> shown.aspect
        else -> 0.7072135785007072
    }
    // Sizing the box from the aspect keeps each list item at a page-like height while it loads; a
    // Ready image is then stretched to the box with FillBounds.
    Box(
        modifier
            .fillMaxWidth()
            .aspectRatio(aspect.toFloat())
            .background(Palette.surface),
    ) {
        when (val shown = state) {
            is PdfPageState.Ready -> Image(
                bitmap = shown.image,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // A failed page keeps the placeholder aspect and shows a labelled skeleton, while
            // Loading shows an unlabelled one.
            PdfPageState.Failed -> ArtifactSkeleton(
                label = text(StringKeys.nativeArtifactsPreviewUnavailableRenderFailed),
            )
            PdfPageState.Loading -> ArtifactSkeleton()
        }
    }
}
