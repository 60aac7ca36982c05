package life.lifeos.core.artifacts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import kotlin.math.max
import kotlin.ranges.coerceIn

import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The bar visualization: one rounded bar per sample, the part behind the
 * scrub head painted in the accent colour and the rest in the look's rest
 * colour. A waveform with neutral heights draws a single line instead. As an
 * adjustable element it carries a progress range and accepts progress
 * actions from assistive tech while the track is the current one.
 */
@Composable
fun WaveformBars(track: AudioTrack, area: String, look: WaveLook = WaveLook.voice, onSeek: (Double) -> Unit) {
    val localizer = LocalLocalizer.current
    // The tap detector's pointerInput is keyed on Unit and never restarts, so it must read the
    // latest onSeek through this state rather than keep the first lambda it captured.
    val seek by rememberUpdatedState(onSeek)
    // The finger position while dragging; null means the track's own progress
    // is shown.
    var scrub by remember { mutableStateOf<Double?>(null) }
    // track.progress is clamped here, as drag values already are, so an out-of-range value cannot
    // overfill the row or the reported range.
    val shown = (scrub ?: track.progress).coerceIn(0.0, 1.0)
    val colors = WaveColors(played = Palette.accent, rest = look.rest)
    val label = localizer.text(StringKeys.conversationArtifactsAudioPosition, mapOf("name" to track.artifact.name))

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(look.height)
            // Tap seeks, whether or not the track is the loaded one.
            .pointerInput(Unit) {
                detectTapGestures { point -> seek(fraction(point.x, size.width)) }
            }
            // Dragging moves the scrub head, only for the track that is
            // loaded; the seek itself happens when the drag ends.
            .pointerInput(track.isCurrent) {
                // Keying on isCurrent restarts this block whenever the track becomes or stops
                // being current; returning early leaves no drag detector installed.
                if (!track.isCurrent) return@pointerInput
                // onDragEnd seeks with the scrub value before clearing it. A drag that never moved
                // horizontally leaves scrub null and seeks nothing.
                detectHorizontalDragGestures(
                    onDragEnd = { scrub?.let(seek); scrub = null },
                    onDragCancel = { scrub = null },
                    onHorizontalDrag = { change, _ -> scrub = fraction(change.position.x, size.width) },
                )
            }
            .semantics {
                contentDescription = label
                stateDescription = track.value(localizer)
                progressBarRangeInfo = ProgressBarRangeInfo(shown.toFloat(), 0f..1f)
                // Progress actions only seek the current track; otherwise
                // they are refused.
                setProgress { target ->
                    if (track.isCurrent) seek(target.toDouble())
                    // The returned flag tells assistive tech whether the action was handled.
                    track.isCurrent
                }
            }
            .testTag("$area-wave"),
    ) {
        // The bar width is also the minimum bar height, so a silent sample draws as a round dot.
        val bar = look.bar.toPx()
        if (track.waveform.isNeutral) {
            drawLine(this, bar, shown, colors)
        } else {
            drawBars(this, track.waveform.bars, bar, shown, colors)
        }
    }
}

// The finger position as a fraction of the row — shared by tap and drag so
// they can never disagree about where a gesture lands.
private fun fraction(x: Float, width: Int): Double =
    if (width > 0) (x / width).toDouble().coerceIn(0.0, 1.0) else 0.0

private fun drawBars(scope: DrawScope, bars: List<Double>, bar: Float, shown: Double, colors: WaveColors) {
    if (bars.isEmpty()) return
    // Bars spread across the full width, with at least a hairline gap between
    // them.
    val hairPx = with(scope) { Spacing.hair.toPx() }
    // Example: width 300 px, bar 4 px and 50 bars give (300 − 200) / 49 ≈ 2.04 px. max(1, …) keeps
    // a single bar from dividing by zero. When the bars overfill the width, the gap falls to the
    // hairline and the row runs past the right edge.
    val gap = max(hairPx, (scope.size.width - bar * bars.size) / max(1, bars.size - 1))
    val head = Waveform.progressIndex(shown, 1.0, bars.size)

    bars.forEachIndexed { index, value ->
        // Even a silent sample stays a bar, never a gap in the row.
        val height = max(bar, scope.size.height * value.toFloat())
        val tone = if (index < head) colors.played else colors.rest
        val left = index * (bar + gap)
        val top = (scope.size.height - height) / 2
        scope.drawRoundRect(
            color = tone,
            topLeft = Offset(left, top),
            size = Size(bar, height),
            cornerRadius = CornerRadius(bar / 2, bar / 2),
        )
    }
}

// One line instead of bars, for a sample with nothing to show of itself. The
// played part still fills with the progress, so a reader can tell where they
// are.
private fun drawLine(scope: DrawScope, bar: Float, shown: Double, colors: WaveColors) {
    val top = (scope.size.height - bar) / 2
    scope.drawRoundRect(
        color = colors.rest,
        topLeft = Offset(0f, top),
        size = Size(scope.size.width, bar),
        cornerRadius = CornerRadius(bar / 2, bar / 2),
    )
    // Drawn after the rest line so it covers it. At progress 0 its width is 0 and only the rest
    // line shows.
    scope.drawRoundRect(
        color = colors.played,
        topLeft = Offset(0f, top),
        size = Size(scope.size.width * shown.toFloat(), bar),
        cornerRadius = CornerRadius(bar / 2, bar / 2),
    )
}
