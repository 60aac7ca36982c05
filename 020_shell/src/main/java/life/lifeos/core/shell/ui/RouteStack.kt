package life.lifeos.core.shell.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.LayoutDirection
import life.lifeos.core.designsystem.LocalHeaderEdge
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.LocalSectionRoot
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.shell.navigation.StackEntry

/**
 * One open route, shown with its [chrome] provided to everything inside it.
 *
 * @param content the route content.
 * @param chrome the screen's top-bar description.
 */
@Composable
fun RouteScreen(
    content: @Composable () -> Unit,
    chrome: ScreenChrome,
) {
    CompositionLocalProvider(LocalScreenChrome provides chrome) {
        content()
    }
}

/**
 * A card that covers what lies under it: it fills the window (unless [fit]), paints the canvas
 * colour and claims all pointer input, so touches never reach the floor below.
 *
 * @param fit keep the receiver's size instead of filling the window.
 */
@Composable
fun Modifier.coveringLayer(fit: Boolean = false): Modifier =
    (if (fit) this else fillMaxSize())
        .background(Palette.canvas)
        .pointerInput(Unit) {}

/**
 * The navigation stack: the home surface, then the top open route as a card that slides in over it.
 *
 * @param views the route content.
 * @param entries the open routes, bottom first.
 * @param fit size to content instead of the window.
 * @param base the home surface.
 */
@Composable
fun RouteStack(
    views: ShellViews,
    entries: List<StackEntry>,
    fit: Boolean = false,
    base: @Composable () -> Unit,
) {
    val holder = rememberSaveableStateHolder()
    // Keys whose saved state the holder may still keep.
    val known = remember { mutableSetOf<String>() }

    // Drop the saved state of every card that is no longer on the stack.
    LaunchedEffect(entries) {
        val live = entries.mapIndexed { index, entry -> StackTop(index + 1, entry).key }.toSet()
        (known - live).forEach { holder.removeState(it) }
        // The known set is replaced by the live keys, so the next run removes only keys that have
        // since left the stack.
        known.clear()
        known.addAll(live)
    }

    // In right-to-left layouts the offset is negative, so cards slide from the other edge.
    val direction = if (LocalLayoutDirection.current == LayoutDirection.Rtl) -1 else 1

    Box(if (fit) Modifier else Modifier.fillMaxSize()) {
        val baseSize =
            if (!fit) {
                Modifier.fillMaxSize()
            } else if (entries.isEmpty()) {
                Modifier
            } else {
                // With cards open, the floor matches the parent and does not set its size; the
                // card does.
                Modifier.matchParentSize()
            }
        val covered = entries.isNotEmpty()

        // A covered floor leaves the accessibility tree and cannot take focus.
        val under = (if (covered) baseSize.clearAndSetSemantics {} else baseSize).coveredFocus(covered)

        Box(under) {
            // A covered floor gets no header edge.
            CompositionLocalProvider(
                LocalHeaderEdge provides LocalHeaderEdge.current.takeUnless { covered },
            ) {
                base()
            }
        }

        // An empty stack gives depth 0 with no entry, so the last card still animates out before
        // nothing is shown.
        val top = StackTop(entries.size, entries.lastOrNull())

        AnimatedContent(
            targetState = top,
            modifier =
                if (fit) {
                    Modifier
                } else {
                    Modifier.fillMaxSize()
                },
            transitionSpec = { stackTransition(direction = direction) },
            label = "route-stack",
            contentKey = { it.key },
        ) { frame ->
            val entry = frame.entry ?: return@AnimatedContent

            // Saved state is kept per key, so a lower card's state returns when it is on top
            // again.
            holder.SaveableStateProvider(frame.key) {
                CompositionLocalProvider(
                    LocalSectionRoot provides entry.sectionRoot,
                ) {
                    // The card paints the canvas and takes all touches, so the floor stays hidden
                    // and inert during the slide.
                    Box(Modifier.coveringLayer(fit)) {
                        RouteScreen(content = views.route(entry.route), chrome = entry.chrome)
                    }
                }
            }
        }
    }
}

/**
 * Keeps focus off a floor while a card covers it: focus held inside is cleared when the
 * floor becomes covered, and focus entering it is cancelled.
 *
 * @param covered whether a card is stacked on this floor.
 */
@Composable
private fun Modifier.coveredFocus(covered: Boolean): Modifier {
    val manager = LocalFocusManager.current
    var holds by remember { mutableStateOf(false) }

    LaunchedEffect(covered) {
        if (covered && holds) {
            // Focus is cleared only when the floor held it, so focus elsewhere is left alone.
            manager.clearFocus(force = true)
        }
    }

    return onFocusChanged { holds = it.hasFocus }
        .focusProperties { onEnter = { if (covered) cancelFocusChange() else Unit } }
        .focusGroup()
}

/** A push slides the new card in over the old one; a pop slides the old card out over the revealed one. */
private fun AnimatedContentTransitionScope<StackTop>.stackTransition(
    direction: Int
): ContentTransform {
    // Equal depth, where the top is replaced, counts as a push and slides the new card in.
    if (targetState.depth >= initialState.depth) {
        // The old card stays put beneath the new one until the slide ends.
        return (slideInHorizontally(Motion.ease()) { width -> width * direction } togetherWith ExitTransition.KeepUntilTransitionsFinished)
    } else {
        // A z-index of -1 draws the revealed card beneath the outgoing one, so the leaving card
        // slides away over it.
        return ((EnterTransition.None togetherWith (slideOutHorizontally(Motion.ease()) { width -> width * direction })).apply { targetContentZIndex = -1f })
    }
}
