/*
 * Shows one toast at a time from a ToastCenter over the app content, in one of three places: an
 * animated floating slot at the bottom, a drop-notice slot, or a docked layer inside the surface
 * that produced it. ToastHost reads center.current, runs a timer that calls center.expire when the
 * display time is up, and records the overlay's root bounds so the notice and docked layers can
 * position against them. toastDisplayMillis picks a base duration from the message and passes it
 * through the accessibility manager's recommended timeout. ToastBubble draws the pill with an
 * optional glyph and inline action: tapping the pill calls center.dismiss, and tapping the action
 * calls center.performAction.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.icons.IconName

/**
 * Renders [content] inside the toast presenter's overlay coordinate space and
 * paints the current toast on top of it.
 */
@Composable
fun ToastHost(
    center: ToastCenter,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val current = center.current
    // Pixel offset shared by both halves of toastTransition: an entering toast slides up from this
    // far below, and a leaving one slides down by the same amount.
    val riseDistance = with(LocalDensity.current) { Spacing.step2.roundToPx() }
    val recommendedTimeout = rememberRecommendedTimeout()
    // Keyed on current, so every new message starts unpaused; only DropNoticeSlot's onHold sets
    // it.
    var lifecyclePaused by remember(current) { mutableStateOf(false) }
    // Stays Rect.Zero until the Box below is first laid out, so the notice and docked layers get
    // zero bounds on the first frame.
    var overlayBounds by remember { mutableStateOf(Rect.Zero) }

    // Auto-dismiss; while paused, only a pending message still expires.
    LaunchedEffect(current, lifecyclePaused) {
        val active = current ?: return@LaunchedEffect
        // Returning here leaves the toast on screen with no timer; because lifecyclePaused is a
        // key, clearing it restarts this effect.
        if (lifecyclePaused && !active.pending) return@LaunchedEffect
        // A change to either key cancels this coroutine, so after a pause the delay starts again
        // from its full length instead of resuming.
        delay(toastDisplayMillis(active, recommendedTimeout))
        // Passes the message that was timed, not whatever is current when the delay ends.
        center.expire(active)
    }
    ReturnFocus(center)

    Box(
        modifier = modifier.onGloballyPositioned { overlayBounds = it.boundsInRoot() },
        contentAlignment = Alignment.TopStart,
    ) {
        // Only content gets LocalToastCenter; the toast layers below receive center directly.
        CompositionLocalProvider(LocalToastCenter provides center) {
            content()
        }
        // A docked toast renders inside its producing surface (see
        // [DockedToastLayer]) - the floating slot defers to it there. Docking
        // is surface-scoped: off a dockable surface the toast floats.
        val overlayToast = current?.takeUnless { it.docked && center.docks.current != null }
        // When the current toast is docked on a dockable surface, the target becomes null, so any
        // floating copy animates out instead of showing twice.
        AnimatedContent(
            targetState = overlayToast,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding(),
            transitionSpec = { toastTransition(riseDistance) },
            contentAlignment = Alignment.BottomCenter,
            label = "toast",
        ) { shown ->
            when {
                // A null target draws nothing, which lets the outgoing toast finish its exit
                // transition.
                shown == null -> Unit
                shown.notice -> DropNoticeSlot(
                    message = shown,
                    center = center,
                    host = overlayBounds,
                    onHold = { lifecyclePaused = it },
                )
                else -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = Spacing.step4,
                            end = Spacing.step4,
                            bottom = Spacing.step4,
                        ),
                    contentAlignment = Alignment.BottomCenter,
                ) { ToastBubble(shown, center) }
            }
        }
        // Composed after the floating slot, so it draws above it inside the Box, and it is given
        // the raw current message rather than overlayToast.
        DockedToastLayer(
            message = current,
            center = center,
            host = overlayBounds,
        )
    }
}

/** Rise/fade transition for the toast presenter. */
internal fun toastTransition(riseDistance: Int): ContentTransform =
    (slideInVertically(Motion.ease()) { riseDistance } + fadeIn(Motion.ease())) togetherWith
        (slideOutVertically(Motion.ease()) { riseDistance } + fadeOut(Motion.ease()))

/**
 * A click anywhere on the pill dismisses it; widthIn followed by fillMaxWidth fills the available
 * width but stops at maxWidth.
 */
@Composable
internal fun ToastBubble(
    message: ToastCenter.Message,
    center: ToastCenter,
    maxWidth: Dp = Metrics.toastMaxWidth,
) {
    val dark = LocalDarkTheme.current
    // One interaction source feeds both focusRing and clickable, so the ring follows the
    // clickable's focus state.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(Metrics.toastRadius)
    // An explicit icon on the message wins over the kind's default, so an Info toast shows a
    // marker only when it brings its own icon.
    val iconName = message.icon ?: message.kind.glyph
    val iconColor = toastKindColor(message.kind, dark)
    Row(
        modifier = Modifier
            // Keep the pill width-adaptive because its label length changes.
            .widthIn(max = maxWidth)
            .fillMaxWidth()
            .heightIn(min = Metrics.toastHeight)
            // A toast border is a contrast coat, not an outline: it stays
            // invisible until focus asks for a ring over it.
            .focusRing(interaction, shape, Palette.accent)
            .background(Palette.surfaceTooltip, shape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = center::dismiss,
            )
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
            // Polite, not assertive: a toast must not interrupt a screen
            // reader mid-sentence.
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("toast"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (iconName != null) {
            LifeOSIcon(
                name = iconName,
                size = Metrics.iconSizeCompact,
                tint = iconColor,
                modifier = Modifier.testTag("toast-icon"),
            )
        }
        // Weight 1 gives the label all leftover width, which keeps the action pinned to the
        // trailing edge.
        LifeOSText(message.text, TextStyle.BodyS, Modifier.weight(1f), Palette.inkInverse)
        // The optional inline action: one affordance, its own hit target
        // alongside the pill's dismiss.
        message.action?.let { ToastAction(it, center) }
    }
}

@Composable
private fun ToastAction(action: ToastCenter.Action, center: ToastCenter) {
    // Shared by focusRing, stateLayer and clickable so all three react to the same press and
    // focus.
    val interaction = remember { MutableInteractionSource() }
    // Pill-shaped focus ring and state layer for the button-level action.
    val shape = CircleShape
    // The minimum touch-target height keeps the action tappable even though its text is smaller
    // than that.
    Box(
        modifier = Modifier
            .heightIn(min = Metrics.touchTarget)
            .focusRing(interaction, shape, Palette.accent)
            .stateLayer(interaction, Palette.inkInverse, shape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = center::performAction,
            )
            .testTag(action.testId),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(action.title, TextStyle.LabelXl, color = Palette.inkInverse)
    }
}

/** Default glyph for each kind. */
internal val ToastCenter.Kind.glyph: IconName?
    get() = when (this) {
        ToastCenter.Kind.Success -> IconName.CHECK
        ToastCenter.Kind.Warning -> IconName.ALERT_TRIANGLE
        ToastCenter.Kind.Error -> IconName.ALERT
        // No default glyph, so toastKindColor's Info colour only appears when the message supplies
        // an icon.
        ToastCenter.Kind.Info -> null
    }

/** Accent used for the status marker. */
internal fun toastKindColor(kind: ToastCenter.Kind, darkTheme: Boolean): Color =
    when (kind) {
        // Info takes the inverse ink of the app theme itself.
        ToastCenter.Kind.Info -> LifeOSColors.of(darkTheme).inkInverse
        // Resolve opposite to the app theme.
        ToastCenter.Kind.Success -> LifeOSColors.of(!darkTheme).success
        // Warning and Error follow Success: they take their colours from the theme opposite to the
        // app's.
        ToastCenter.Kind.Warning -> LifeOSColors.of(!darkTheme).warning
        ToastCenter.Kind.Error -> LifeOSColors.of(!darkTheme).danger
    }

/** How long [message] stays on screen, after the recommended-timeout floor. */
internal fun toastDisplayMillis(
    message: ToastCenter.Message,
    recommended: RecommendedTimeout,
): Long {
    // An explicit millis wins; otherwise a notice gets 6000 whether or not it lingers, and any
    // other toast gets 3000 times 2 if it lingers, or times 1 if not. For example, a lingering
    // non-notice toast with no millis gets 6000.
    val own = message.millis ?: if (message.notice) 6_000 else 3_000 * if (message.lingers) 2 else 1
    // A message with an action counts as having controls, which the accessibility manager may use
    // to lengthen the time.
    return recommended.millis(own, message.action != null).toLong()
}

/** The accessibility manager's recommended timeout, re-resolved when the manager changes. */
@Composable
private fun rememberRecommendedTimeout(): RecommendedTimeout {
    val accessibility = LocalAccessibilityManager.current
    // Rebuilt only when the provided accessibility manager instance changes.
    return remember(accessibility) { accessibilityTimeout(accessibility) }
}

/**
 * With no accessibility manager, the base duration is returned unchanged; otherwise the manager's
 * recommendation for a text-only message replaces it.
 */
private fun accessibilityTimeout(
    accessibility: AccessibilityManager?,
): RecommendedTimeout = RecommendedTimeout { originalMillis, hasControls ->
    accessibility?.calculateRecommendedTimeoutMillis(
        originalMillis.toLong(),
        containsIcons = false,
        containsText = true,
        containsControls = hasControls,
    )?.toInt() ?: originalMillis
}
