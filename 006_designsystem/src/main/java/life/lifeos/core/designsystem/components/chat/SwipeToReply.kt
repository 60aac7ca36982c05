/*
 * Wraps chat content in a horizontal drag handler that slides it left and reveals a reply icon
 * behind it. Drag events snap a shared pixel offset, which the content's translation and the
 * icon's opacity both read. An armed flag records whether the drag has passed the trigger
 * distance. On release, onReply runs only if armed, and settle then animates the offset back to
 * zero.
 */
package life.lifeos.core.designsystem.components.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberHaptic
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Drag-to-reply wrapper. Dragging the content leftward reveals a reply
 * affordance; once the drag reaches `SwipeReplyDistance` a haptic tick fires,
 * and releasing there calls `onReply`. The content then eases back to rest.
 * Only ever translates on the X axis, and only leftward.
 */
@Composable
public fun SwipeToReply(
    enabled: Boolean,
    onReply: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Horizontal translation in pixels, kept between -maxDragPx and 0 by the drag handler; both
    // the content offset and the icon fade are derived from it.
    val offset = remember { Animatable(0f) }
    // Compared with the new position on each drag frame, so the haptic fires once on crossing the
    // trigger rather than every frame; onDragEnd reads it to decide whether to reply.
    var armed by remember { mutableStateOf(false) }
    // Lets the long-lived gesture lambda call the latest onReply without restarting pointer input.
    val currentOnReply by rememberUpdatedState(onReply)
    val haptic = rememberHaptic()
    val scope = rememberCoroutineScope()
    val triggerPx = with(LocalDensity.current) { LayoutMetrics.swipeReplyDistance.toPx() }
    // Allows the drag to overshoot the trigger by step5, giving slack past the arming point before
    // the clamp stops it.
    val maxDragPx = triggerPx + with(LocalDensity.current) { Spacing.step5.toPx() }

    // Clears armed before the return animation, so the icon tint reverts as soon as the finger
    // lifts.
    fun settle() {
        armed = false
        scope.launch { offset.animateTo(0f, Motion.ease()) }
    }

    Box(
        modifier = Modifier.pointerInput(enabled, triggerPx) {
            // With no detector installed, drags are not consumed and the content never moves.
            if (!enabled) return@pointerInput
            detectHorizontalDragGestures(
                onHorizontalDrag = { change, drag ->
                    change.consume()
                    val next = (offset.value + drag).coerceIn(-maxDragPx, 0f)
                    scope.launch { offset.snapTo(next) }
                    val isArmed = -next >= triggerPx
                    if (isArmed && !armed) haptic(Haptic.Impact)
                    armed = isArmed
                },
                onDragEnd = {
                    if (armed) currentOnReply()
                    settle()
                },
                onDragCancel = { settle() },
            )
        },
    ) {
        // Reply affordance, revealed as the content slides left.
        if (offset.value < 0f) {
            // Opacity ramps with drag distance, for example triggerPx 100 and offset -40 give 0.4,
            // and an offset of -130 is capped at 1.
            val fraction = min(1f, -offset.value / triggerPx)
            LifeOSIcon(
                name = IconName.REPLY,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Spacing.step2)
                    .alpha(fraction),
                tint = if (armed) Palette.accent else Palette.inkMuted,
            )
        }
        // Whole-pixel rounding of the float offset; Y stays 0 so only horizontal movement happens.
        Box(modifier = Modifier.offset { IntOffset(offset.value.roundToInt(), 0) }) {
            content()
        }
    }
}
