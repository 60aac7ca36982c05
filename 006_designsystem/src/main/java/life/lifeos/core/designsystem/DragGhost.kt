package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/**
 * The preview that follows the pointer while an item is dragged: surface fill,
 * drag-ghost elevation, capped width, avatar + title/hint. Fades and scales in
 * (0.96→1.0) unless [reduceMotion]. The hint sits in a polite live region so
 * its changes are announced.
 *
 * Stable `testTag`s: `drag-ghost`, `drag-ghost-avatar`, `drag-ghost-hint`.
 */
@Composable
fun DragGhost(
    content: DragGhostContent,
    modifier: Modifier = Modifier,
    /** Toggles the enter/exit animation so the ghost can scale out instead of popping. */
    visible: Boolean = true,
) {
    val reduce = reduceMotion()
    // With reduced motion, a 0 ms tween makes fade and scale jump straight to their end values
    // instead of being dropped.
    val durationMillis = if (reduce) 0 else Motion.dragLiftMillis

    // The transition state starts at false and is remembered, so the ghost animates in on first
    // composition even when visible is already true. Assigning targetState on each recomposition
    // then drives later enter and exit runs.
    AnimatedVisibility(
        visibleState = remember { MutableTransitionState(false) }.also { it.targetState = visible },
        modifier = modifier,
        enter = fadeIn(tween(durationMillis)) + scaleIn(
            tween(durationMillis),
            initialScale = DragGhostLiftScale,
        ),
        exit = fadeOut(tween(durationMillis)) + scaleOut(
            tween(durationMillis),
            targetScale = DragGhostLiftScale,
        ),
    ) {
        // Top and bottom reuse the start inset. Only the end inset differs.
        Row(
            modifier = Modifier
                .widthIn(max = Metrics.dragGhostMaxWidth)
                .elevation(Elevation.dragGhost, DragGhostShape, Palette.surface)
                .testTag("drag-ghost")
                .semantics(mergeDescendants = true) {
                    // Changes to the over state are announced, not only seen.
                    liveRegion = LiveRegionMode.Polite
                }
                .padding(
                    start = DetailMetrics.dragGhostPaddingStart,
                    top = DetailMetrics.dragGhostPaddingStart,
                    end = DetailMetrics.dragGhostPaddingEnd,
                    bottom = DetailMetrics.dragGhostPaddingStart,
                ),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar keeps its Md size. Only the text column gives up width.
            AvatarStamp(
                content = content.avatar,
                size = AvatarSize.Md,
                modifier = Modifier.testTag("drag-ghost-avatar"),
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
                // The label + hint column shrinks/ellipsizes behind the avatar
                // rather than pushing the ghost past its max-width.
                modifier = Modifier.weight(1f, fill = false),
            ) {
                LifeOSText(
                    text = content.title,
                    style = TextStyle.LabelXl,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Both style and color follow over, so the hint changes look and wording together.
                // Text changes in the merged row are what the polite live region announces.
                LifeOSText(
                    text = content.hint,
                    style = if (content.over) TextStyle.Caption else TextStyle.CaptionRegular,
                    modifier = Modifier.testTag("drag-ghost-hint"),
                    color = if (content.over) Palette.info else Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Dims a drag source to 0.4 opacity while it is being dragged. */
@Composable
fun Modifier.dragSource(dragging: Boolean): Modifier {
    // Uses the same 180 ms duration as the ghost, so the source dims while the ghost lifts.
    val alpha by animateFloatAsState(
        targetValue = if (dragging) Opacity.dragSource else 1f,
        animationSpec = tween(
            durationMillis = if (reduceMotion()) 0 else Motion.dragLiftMillis,
            easing = Motion.easeCurve,
        ),
        label = "drag-source",
    )
    // The animated alpha is read inside the layer block, so each frame updates only the layer, not
    // the calling composition.
    return this.graphicsLayer { this.alpha = alpha }
}

private val DragGhostShape = RoundedCornerShape(Radius.xl3)

/** The scale the ghost enters from and exits to — `scale(0.96)` ↔ 1. */
private const val DragGhostLiftScale = 0.96f
