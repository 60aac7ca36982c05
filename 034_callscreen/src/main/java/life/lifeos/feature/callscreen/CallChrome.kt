package life.lifeos.feature.callscreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.unit.dp

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.rememberScreenReaderOn

/** Opacity of the scrim behind the chrome where it is densest. */
private const val SCRIM_ALPHA = 0.7f

/** Fraction of the panel height over which the scrim stays fully dense. */
private const val SCRIM_SOLID = 0.6f

/** Pointer events that count as mouse movement over the call. */
private val MOUSE_MOVES = setOf(PointerEventType.Enter, PointerEventType.Move)

/**
 * Remembers the chrome state for the call scene. The chrome only auto-hides when
 * [autoHides] is set and an idle timeout applies (no screen reader running, and the
 * accessibility manager does not ask for an unlimited timeout).
 */
@Composable
fun rememberCallChrome(autoHides: Boolean): CallChromeState {
    val idle = idleTimeout()
    val chrome = remember(autoHides, idle) {
        // With no timeout, hiding is off and the stored delay is infinite. The remember keys
        // rebuild the state when the screen reader or the recommendation changes.
        CallChromeState(autoHides && idle != null, idle ?: Duration.INFINITE)
    }
    // Keyed on the state object, so a rebuilt state cancels the old idle loop and starts a new
    // one.
    LaunchedEffect(chrome) { chrome.hideWhenIdle() }
    return chrome
}

/**
 * Feeds physical input on the call into [chrome]: presses count as contact, mouse
 * movement as hovering. While the chrome can auto-hide, a tap toggles it.
 */
fun Modifier.callChrome(chrome: CallChromeState): Modifier {
    val touches = pointerInput(chrome) {
        awaitPointerEventScope {
            while (true) {
                // Observed on the initial pass so controls consuming the event still count.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type == PointerEventType.Press) {
                    chrome.touched()
                } else if (event.type in MOUSE_MOVES && event.changes.any { it.type == PointerType.Mouse }) {
                    chrome.hovered()
                }
            }
        }
    }
    // The tap toggle is added only when the chrome can hide. It sits after the observer, so a
    // tapping press still counts as contact.
    return if (chrome.hides) {
        touches.pointerInput(chrome) { detectTapGestures(onTap = { chrome.toggle() }) }
    } else {
        touches
    }
}

/** A chrome panel anchored to [edge] that fades and slides in and out with [visible]. */
@Composable
fun ChromePanel(
    visible: Boolean,
    edge: ChromeEdge,
    padding: PaddingValues = edge.padding,
    content: @Composable ColumnScope.() -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(Motion.ease()) + expandVertically(Motion.ease(), edge.anchor),
        exit = fadeOut(Motion.ease()) + shrinkVertically(Motion.ease(), edge.anchor),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(scrim(edge))
                .windowInsetsPadding(WindowInsets.safeDrawing.only(edge.sides))
                .padding(padding),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            content()
        }
    }
}

/**
 * Padding that keeps content clear of the system bars while the chrome is hidden,
 * animating to zero while the chrome is visible.
 */
@Composable
fun barsWithoutChrome(chromeVisible: Boolean): PaddingValues {
    val bars = WindowInsets.safeDrawing.asPaddingValues()
    // Hidden chrome gives the bar inset plus step4. Visible chrome gives 0, because the panel then
    // pads for the bars itself.
    val top by animateDpAsState(
        if (chromeVisible) 0.dp else bars.calculateTopPadding() + Spacing.step4,
        Motion.ease(),
        label = "chrome-top",
    )
    val bottom by animateDpAsState(
        if (chromeVisible) 0.dp else bars.calculateBottomPadding() + Spacing.step4,
        Motion.ease(),
        label = "chrome-bottom",
    )
    return PaddingValues(top = top, bottom = bottom)
}

/**
 * The idle timeout after which the chrome hides, or null when it must stay visible:
 * while a screen reader runs, or when the accessibility manager asks for no timeout.
 */
@Composable
private fun idleTimeout(): Duration? {
    val screenReader = rememberScreenReaderOn()
    val base = CallScreenPolicy.controlsIdle.inWholeMilliseconds
    val manager = LocalAccessibilityManager.current
    // Without an accessibility manager, the policy's base delay applies unchanged.
    val millis = manager?.calculateRecommendedTimeoutMillis(
        base,
        containsIcons = true,
        containsControls = true,
    ) ?: base
    // A recommended timeout of Long.MAX_VALUE is treated as a request for no timeout, so the
    // chrome stays visible, the same as while a screen reader runs.
    return if (screenReader || millis == Long.MAX_VALUE) null else millis.toDuration(DurationUnit.MILLISECONDS)
}

/** A gradient behind the panel, dense at [edge] and clear towards the call. */
@Composable
@ReadOnlyComposable
private fun scrim(edge: ChromeEdge): Brush {
    val dense = Palette.canvas.copy(alpha = SCRIM_ALPHA)
    val clear = Palette.canvas.copy(alpha = 0f)
    return if (edge == ChromeEdge.Top) {
        // Dense from 0 to 0.6 of the height, then fades to clear at 1.
        Brush.verticalGradient(0f to dense, SCRIM_SOLID to dense, 1f to clear)
    } else {
        // Mirrors the top gradient. With SCRIM_SOLID at 0.6, it is clear at 0, reaches full
        // density at 0.4 and stays dense to the bottom edge.
        Brush.verticalGradient(0f to clear, (1f - SCRIM_SOLID) to dense, 1f to dense)
    }
}
