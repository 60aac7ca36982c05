package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Extra distance past the revealed panels that counts as a full swipe. */
private val FullSwipeExtra = Spacing.step6

/** Fling speed threshold, in dp per second; converted to px for the geometry. */
private const val FLING_DP_PER_SECOND = 400f

/** The row's actions, handed down to content that applies [swipeActionSemantics]. */
private val LocalSwipeAccessibility: ProvidableCompositionLocal<List<CustomAccessibilityAction>> =
    compositionLocalOf { emptyList() }

/** Maps start/end actions to the visual left/right sides for the given layout direction. */
private fun EdgeSwipeActions.sides(direction: LayoutDirection): SwipeSides =
    if (direction == LayoutDirection.Ltr) SwipeSides(start, end) else SwipeSides(end, start)

/**
 * A row that a horizontal drag pulls aside, revealing the [actions] that sit behind its edges.
 * [EdgeSwipeActions.start] and [EdgeSwipeActions.end] follow the layout direction, so in RTL they
 * sit on the opposite visual sides. Swiping fully toward a side runs its first action.
 *
 * Apply [Modifier.swipeActionSemantics] to the content so the actions are also available as
 * custom accessibility actions.
 */
@Composable
fun EdgeSwipeRow(
    actions: EdgeSwipeActions,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A row outside any provided group gets its own group, remembered across recompositions, so it
    // coordinates only with itself.
    val group = LocalSwipeRowGroup.current ?: remember { SwipeRowGroup() }
    val scope = rememberCoroutineScope()
    val haptic = rememberHaptic()
    // Keyed on the group: a new group builds a new state, and the disposal below releases the old
    // state from its own group.
    val state = remember(group) { EdgeSwipeState(group, scope, haptic) }
    val zones = rememberEdgeZoneTracker()
    val direction = LocalLayoutDirection.current
    val sides = remember(actions, direction) { actions.sides(direction) }
    val accessibility = remember(sides, state) { accessibilityActions(sides, state) }
    val geometry = rememberSwipeGeometry(sides)
    val reduceMotion = reduceMotion()
    // Runs only after a composition is applied, so the state never holds geometry or actions from
    // a discarded composition.
    SideEffect {
        state.geometry = geometry
        state.animated = !reduceMotion
        // A full swipe runs only the first action of that side, and does nothing when the side is
        // empty.
        state.onFullSwipe = { side -> sides.of(side).firstOrNull()?.perform() }
        // Lets the state re-fit its offset to the latest geometry and actions.
        state.refit()
    }
    // When the row leaves composition or its state is replaced, that state is reported to its
    // group as closed.
    DisposableEffect(state) { onDispose { group.closed(state) } }
    Box(
        modifier
            .clipToBounds()
            .onPlaced { coordinates ->
                state.placed = coordinates
                zones.placed = coordinates
            }
            .edgeSwipe(state, zones),
    ) {
        // Only the side currently revealed by the offset gets its strip.
        val revealedSide by remember(state) { derivedStateOf { sideOf(state.offset) } }
        revealedSide?.let { side ->
            EdgeSwipeStrip(state, sides.of(side), side)
        }
        // Opaque background so the strip behind stays hidden under the content.
        Box(
            Modifier
                .absoluteOffset { IntOffset(state.offset.roundToInt(), 0) }
                .background(Palette.canvas),
        ) {
            CompositionLocalProvider(LocalSwipeAccessibility provides accessibility) { content() }
        }
    }
}

/** Exposes the enclosing [EdgeSwipeRow]'s actions as custom accessibility actions. */
@Composable
fun Modifier.swipeActionSemantics(): Modifier {
    val actions = LocalSwipeAccessibility.current
    // Outside any row, the list is empty and no custom actions are set.
    return semantics { customActions = actions }
}

@Composable
private fun rememberSwipeGeometry(sides: SwipeSides): SwipeGeometry {
    val density = LocalDensity.current
    // Keyed on action counts rather than the actions themselves, so new titles with the same
    // counts reuse the geometry. With two left actions and none on the right, the widths are two
    // button widths and zero.
    return remember(sides.left.size, sides.right.size, density) {
        with(density) {
            val button = SwipeButtonWidth.toPx()
            SwipeGeometry(
                sides.left.size * button,
                sides.right.size * button,
                FullSwipeExtra.toPx(),
                FLING_DP_PER_SECOND.dp.toPx(),
            )
        }
    }
}

/** Every action on both sides, each closing the row before it runs. */
private fun accessibilityActions(
    sides: SwipeSides,
    state: EdgeSwipeState,
): List<CustomAccessibilityAction> = (sides.left + sides.right).map { entry ->
    CustomAccessibilityAction(entry.title) {
        // The row closes before the action runs. Returning true reports the action as handled.
        state.close()
        entry.perform()
        true
    }
}
