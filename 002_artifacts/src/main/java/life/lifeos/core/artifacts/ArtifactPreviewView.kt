/*
 * Renders an artifact's preview: decoded preview images, monospace text excerpts, a pending
 * skeleton, or nothing for unavailable previews. For any other preview state it uses the optional
 * artifact services to show either the full content image or a document's first page. TopCrop is
 * the shared frame for image-like previews. It sizes its child at full width for a given aspect
 * ratio, then limits the visible height so only the top shows. PdfFirstPage keeps per-artifact
 * page, failure and retry-counter state. Tapping its retry tile bumps the counter, which
 * relaunches the page load.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.ArtifactPreviewText
import life.lifeos.core.contracts.ArtifactPreviewUnavailable
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys

@Composable
fun ArtifactPreviewView(
    artifact: RoomArtifact,
    roomId: String,
    modifier: Modifier = Modifier
) {
    // This may be null. Only the fallback branch needs it, and that branch returns without drawing
    // anything when it is missing.
    val services = artifactServices()
    when (val preview = artifact.preview) {
        is ArtifactPreviewImage -> {
            // Zero dimensions are raised to 1 so the division never fails. For example, 800×1000
            // gives an aspect of 0.8.
            val aspect = preview.width.coerceAtLeast(1).toDouble() /
                preview.height.coerceAtLeast(1)
            TopCrop(aspect, modifier = modifier) {
                ArtifactImage(
                    source = RemoteImageSource.preview(artifact, roomId, LocalDarkTheme.current),
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
        is ArtifactPreviewText -> TextExcerpt(preview.text, modifier)
        // Portrait page aspect while the preview is pending.
        ArtifactPreview.Pending -> TopCrop(0.7072135785007072, modifier = modifier) {
            ArtifactSkeleton(
                label = text(StringKeys.nativeArtifactsPreviewPending)
            )
        }
        is ArtifactPreviewUnavailable -> Unit
        else -> {
            // Other preview states: derive what the bytes allow.
            val services = services ?: return
            // This when has no else branch. An artifact that is neither Content-sourced nor
            // accepted by documents.fits draws nothing.
            when {
                ArtifactThumbnail.source(artifact) == ArtifactThumbnail.Content -> {
                    // Keyed on the artifact, so the frame aspect is computed once per artifact
                    // rather than on every recomposition. single() throws unless frame returns
                    // exactly one value for the one-item list.
                    val aspect = remember(artifact) {
                        services.aspects.frame(listOf(artifact)).single()
                    }
                    TopCrop(aspect, modifier = modifier) {
                        // The callback is remembered so the same lambda instance survives
                        // recomposition. It passes the decoded width and height to
                        // services.aspects.remember.
                        ArtifactImage(
                            source = RemoteImageSource.content(artifact, roomId),
                            modifier = Modifier.fillMaxSize(),
                            onSize = remember(services, artifact) {
                                { width: Int, height: Int -> services.aspects.remember(width, height, artifact) }
                            }
                        )
                    }
                }
                // Reached only when the thumbnail source is not Content.
                services.documents.fits(artifact) -> {
                    PdfFirstPage(ArtifactViewing(artifact, roomId), services, modifier)
                }
            }
        }
    }
}

/**
 * Shows the first page of a document artifact, with a retry tile when loading it fails.
 */
@Composable
private fun PdfFirstPage(
    origin: ArtifactViewing,
    services: ArtifactServices,
    modifier: Modifier
) {
    val artifact = origin.artifact
    val artifactId = artifact.id
    // Keyed by artifact id, so a new artifact never starts from another one's page or failure.
    val page = remember(artifactId) { mutableStateOf(services.documents.cached(artifact)) }
    val failed = remember(artifactId) { mutableStateOf(false) }
    val attempt = remember(artifactId) { mutableIntStateOf(0) }
    // Restarts when the artifact id or the retry counter changes. A page already present, for
    // example from documents.cached, skips loading entirely.
    LaunchedEffect(artifactId, attempt.intValue) {
        if (page.value != null) return@LaunchedEffect
        // Clearing the flag before loading makes a retry show the skeleton again instead of the
        // retry tile.
        failed.value = false
        try {
            page.value = services.documents.firstPage(artifact, origin.roomId)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that leaving composition or switching artifacts is not
            // recorded as a failed load.
            throw error
        } catch (e: Exception) {
            // Any other exception only flips the flag. The retry tile then replaces the skeleton
            // until the user taps it.
            failed.value = true
        }
    }
    val rendered = page.value
    // A portrait page aspect until the page is decoded, then the page's own aspect.
    val aspect = rendered?.let { it.width.toDouble() / it.height } ?: 0.7072135785007072
    TopCrop(aspect, modifier = modifier) {
        when {
            rendered != null -> Image(
                bitmap = rendered,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // Incrementing the counter is what restarts the LaunchedEffect above. The stored page
            // is still null, so loading runs again.
            failed.value -> TileRetry(text(StringKeys.conversationArtifactsImageRetry), {
                attempt.intValue++
            })
            else -> ArtifactSkeleton(
                label = text(StringKeys.nativeArtifactsPreviewPending)
            )
        }
    }
}

@Composable
private fun TextExcerpt(value: String, modifier: Modifier) {
    // Long text is cut at TEXT_LINES lines with an ellipsis.
    BasicText(
        text = value,
        overflow = TextOverflow.Ellipsis,
        maxLines = TEXT_LINES,
        style = textStyle(TextStyle.MonoRegular).copy(color = Palette.inkSecondary),
        modifier = modifier
            .fillMaxWidth()
            .background(Palette.surfaceMuted)
            .padding(Spacing.step4)
    )
}

/**
 * Clips to [maxHeight], showing the TOP of the content when the aspect-preserved height
 * exceeds it.
 */
@Composable
fun TopCrop(
    aspect: Double,
    maxHeight: Dp = LayoutMetrics.documentPreviewMaxHeight,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(
        content = content,
        modifier = modifier.clipToBounds(),
        measurePolicy = remember(aspect, maxHeight) {
            // The policy is remembered per aspect and maxHeight, so it is rebuilt only when either
            // changes.
            MeasurePolicy { measurables, constraints ->
                val width = if (constraints.hasBoundedWidth) {
                    // An unbounded width falls back to the fixed person-bubble width, so the
                    // height below is always finite.
                    constraints.maxWidth
                } else {
                    Metrics.bubbleMaxWidthPerson.roundToPx()
                }
                // MIN_ASPECT caps the height at ten times the width. For example, width 300 and
                // aspect 0.7 give height 429; any aspect below 0.1 is treated as 0.1.
                val height = (width / max(aspect, MIN_ASPECT)).roundToInt().coerceAtLeast(1)
                val placeables = measurables.map {
                    // Children get the full uncropped height, so their own aspect is preserved and
                    // only the frame is cut.
                    it.measure(Constraints.fixed(width, height))
                }
                // The reported height is the smaller of the two. Placing at (0, 0) together with
                // clipToBounds keeps the top. For example, 429 against a 320 px maximum reports
                // 320 and hides the bottom 109.
                layout(width, min(height, maxHeight.roundToPx())) {
                    placeables.forEach { it.place(0, 0) }
                }
            }
        }
    )
}

/**
 * The line limit for text excerpts before ellipsizing.
 */
private const val TEXT_LINES = 8

/**
 * The smallest aspect TopCrop accepts, which bounds the height for very tall content.
 */
private const val MIN_ASPECT = 0.1

// Placeholder shown while the preview is pending
private val previewPendingContent: @Composable () -> Unit =
    {
        ArtifactSkeleton(
            label = text(StringKeys.nativeArtifactsPreviewPending),
        )
    }
