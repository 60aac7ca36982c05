package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import java.time.ZoneId
import java.util.concurrent.CancellationException
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

// Design width a page face is measured at before it is scaled to the cover.
private val PAGE_WIDTH = LayoutMetrics.contentMaxWidth * 0.68f

/**
 * A document's cover: the document's composed tree drawn at the face the
 * canvas draws — a slide or a page.
 *
 * A tree that will not resolve falls back to the provided [fallback] and
 * is logged.
 */
@Composable
fun DocumentTreeCover(
    context: ArtifactCardContext,
    fallback: @Composable () -> Unit,
) {
    val origin = context.origin
    val programs = context.services.programs
    val coverKey = DocumentCoverRead.key(origin)
    // One read state per artifact identity; a new key launches a fresh read.
    var read by remember(origin.id) { mutableStateOf<DocumentCoverRead?>(null) }
    LaunchedEffect(coverKey) {
        // A document already held is shown directly, and a tree is read only when none is held.
        val document = programs.held(origin.artifact)?.let(DocumentCoverLoad::Ready)
            ?: readTree(context)
        // The read keeps the key it was made for, so `shown` can compare it with the current key.
        read = DocumentCoverRead(coverKey, document)
    }
    // What to show, given the last read and the document currently held
    // (see [DocumentCoverRead.shown]).
    val load = DocumentCoverRead.shown(read, coverKey, programs.held(origin.artifact))
    when (load) {
        null -> ArtifactSkeleton(
            Modifier.testTag("ui-document-cover-pending"),
            LocalLocalizer.current.text(StringKeys.nativeArtifactsPreviewPending),
        )
        DocumentCoverLoad.Failed -> fallback()
        is DocumentCoverLoad.Ready -> {
            // The face (slide vs page) is recomputed only when the document does.
            val face = remember(load.document) { DocumentFace.of(origin, load.document) }
            // A document with no face for this origin also shows the fallback.
            if (face == null) fallback() else DocumentFaceView(face, Modifier.fillMaxSize())
        }
    }
}

/**
 * Reads the document tree for the cover. A failure other than
 * cancellation is logged and reported as [DocumentCoverLoad.Failed].
 */
private suspend fun readTree(context: ArtifactCardContext): DocumentCoverLoad =
    try {
        DocumentCoverLoad.Ready(
            context.services.programs.read(context.roomId, context.artifact),
        )
    } catch (cause: CancellationException) {
        // Cancellation is rethrown so that a read dropped by a key change or by leaving
        // composition is neither logged nor shown as a failure.
        throw cause
    } catch (cause: Exception) {
        context.services.logger.info(
            "document_cover_tree_missing",
            mapOf(
                "artifact" to context.artifact.id,
                "reason" to ApiError.wrap(cause).logReason,
            ),
        )
        // A failed read shows the fallback instead of staying on the pending skeleton.
        DocumentCoverLoad.Failed
    }

/**
 * Draws a document face as a still surface, hidden from the
 * accessibility tree.
 */
@Composable
fun DocumentFaceView(face: DocumentFace, modifier: Modifier) {
    val localizer = LocalLocalizer.current
    val time = TimeFormat(localizer, ZoneId.systemDefault())
    // Slide faces keep their images; page faces use in-place thumbnails.
    val host = remember(face, time.localizer) {
        // The host is rebuilt only when the face or the localizer changes, even though `time` is
        // created on each recomposition.
        UiTreeReadingHost(
            time,
            CoverPress,
            if (face is DocumentFace.Slide) {
                face.images
            } else {
                face.images.thumbnailsInPlace()
            },
        )
    }
    Box(
        modifier
            .clipToBounds()
            .background(Palette.surface)
            .testTag("artifact-document-tree-cover")
            // The cover is decorative: it leaves no trace in the accessibility tree.
            .clearAndSetSemantics { },
    ) {
        when (face) {
            // The slide face is measured at the fixed slide canvas size.
            is DocumentFace.Slide -> Box(Modifier.scaledTo(UiDocumentCanvas.slide.width, UiDocumentCanvas.slide.height)) {
                UiDocumentSlide(face.tree, host, face.slide, Modifier.padding(Spacing.step6))
            }
            // The page face is measured at the page width and shows the first three blocks.
            is DocumentFace.Page -> Box(Modifier.scaledTo(PAGE_WIDTH, null)) {
                UiDocumentPageHead(face.tree, host, 3, Modifier.padding(Spacing.step4))
            }
        }
        // An empty pointer-input layer over the whole face; its handler reads no events.
        Box(Modifier.matchParentSize().pointerInput(Unit) { })
    }
}

/**
 * Measures the content at [width] (and exactly at [height], when given),
 * then scales it uniformly so its width fits the available width, placed
 * from the top-left corner. An unbounded width falls back to [width]. The
 * visible height is the measured height times the same scale, kept within
 * the incoming height constraints.
 */
private fun Modifier.scaledTo(width: Dp, height: Dp?): Modifier = layout { measurable, constraints ->
    val designWidth = width.roundToPx()
    val designHeight = height?.let { it.roundToPx() }
    // The content is measured at the exact design width, so its line breaks match the canvas
    // whatever the slot size. Without a height, its height is unbounded.
    val placeable = measurable.measure(
        Constraints(
            minWidth = designWidth,
            maxWidth = designWidth,
            minHeight = designHeight ?: 0,
            maxHeight = designHeight ?: Constraints.Infinity,
        ),
    )
    // Under an unbounded width the fit is 1, so the content is drawn at its design width.
    val targetWidth =
        if (constraints.hasBoundedWidth) constraints.maxWidth else designWidth
    // Measured content at a design width of 1000 px in a 250 px slot gives fit 0.25, so a 1200 px
    // tall measure shows as 300 px before clamping.
    val fit = targetWidth.toFloat() / designWidth
    val targetHeight =
        (placeable.height * fit).toInt().coerceIn(constraints.minHeight, constraints.maxHeight)
    layout(targetWidth, targetHeight) {
        placeable.placeWithLayer(0, 0) {
            scaleX = fit
            scaleY = fit
            // Scaling about the top-left corner keeps the scaled content at the placement origin.
            // Scaling about the centre would shift it into the middle of the slot.
            transformOrigin = TransformOrigin(0f, 0f)
        }
    }
}
