/*
 * Shows a ring and a whole-seconds label that both read one Animatable, which a launched effect
 * runs linearly from 1 to 0 over the given milliseconds, so they stay in step.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import kotlin.math.ceil

private const val MILLIS_PER_SECOND = 1000f
/**
 * Zero degrees points to three o'clock, so minus ninety starts the arc at the top.
 */
private const val START_ANGLE = -90f
private const val FULL_TURN = 360f

/**
 * A countdown ring sweeping down to zero over [millis], drawn in [ink], with the remaining seconds
 * at its centre.
 */
@Composable
public fun UndoCountdown(millis: Int, ink: Color) {
    // Not keyed on millis, so a new millis animates onward from the current fraction rather than
    // from full.
    val remaining = remember { Animatable(1f) }
    LaunchedEffect(millis) { remaining.animateTo(0f, tween(durationMillis = millis, easing = LinearEasing)) }
    // Ceil keeps the label above zero until the end: with millis 5000 and fraction 0.61, 3.05
    // seconds shows as 4.
    val seconds by remember(millis) { derivedStateOf { ceil(remaining.value * millis / MILLIS_PER_SECOND).toInt() } }
    Box(
        modifier =
            Modifier.size(Metrics.iconSizeCompact).drawBehind {
                val strokeWidth = Spacing.hair.toPx() * 2
                // The stroke straddles its path, so an inset of half the stroke on each side keeps
                // the ring inside the box.
                val diameter = size.width - strokeWidth
                drawArc(
                    color = ink,
                    startAngle = START_ANGLE,
                    sweepAngle = FULL_TURN * remaining.value,
                    useCenter = false,
                    topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                    size = Size(diameter, size.height - strokeWidth),
                    style = Stroke(strokeWidth),
                )
            }.testTag("drop-notice-countdown"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(text = seconds.toString(), style = TextStyle.Caption, color = ink, maxLines = 1)
    }
}
