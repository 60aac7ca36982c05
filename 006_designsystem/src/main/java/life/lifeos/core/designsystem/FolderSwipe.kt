package life.lifeos.core.designsystem

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.sign

import life.lifeos.core.strings.StringKeys

/**
 * The spring that settles a folder change.
 */
internal val FolderSwipeSpring: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 1500f, visibilityThreshold = 0.5f)

/**
 * A drag counts as horizontal once its horizontal force dominates the vertical one by this much, so
 * a scroll is never taken as a folder swipe.
 */
const val FOLDER_SWIPE_DOMINANCE = 1.2f

/**
 * A flick at least this fast completes a folder change on its own.
 */
val FolderSwipeFling = 500.dp

/**
 * The state backing [FolderSwipeArea].
 */
@Composable
fun rememberFolderSwipeState(): FolderSwipeState {
    val scope = rememberCoroutineScope()
    // Keyed on the scope, so a new coroutine scope yields a fresh state rather than one tied to a
    // cancelled scope.
    val state = remember(scope) { FolderSwipeState(scope) }
    // Read reduce-motion on every composition so a change takes effect on the remembered state.
    state.animated = !reduceMotion()
    return state
}

/**
 * Swipes [moves] between adjacent folders as the finger drags, sliding the [neighbour] folder in
 * alongside the current one.
 */
@Composable
fun FolderSwipeArea(
    state: FolderSwipeState,
    moves: FolderSwipeMoves?,
    modifier: Modifier = Modifier,
    neighbour: (@Composable (step: Int) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The gesture reads the latest moves without being restarted when they change.
    val currentMoves by rememberUpdatedState(moves)
    val edgeZones = rememberEdgeZoneTracker()
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Converted at the current density so the flick threshold is the same physical speed on every
    // screen.
    val fling = with(LocalDensity.current) { FolderSwipeFling.toPx() }
    val labels =
        FolderSwipeLabels(
            previous = text(StringKeys.nativeRoomListPreviousFolder),
            next = text(StringKeys.nativeRoomListNextFolder),
        )
    // The measured width feeds the neighbour's offset, so it must be stored before any frame draws
    // the neighbour.
    Box(
        modifier =
            modifier
                .onSizeChanged { state.width = it.width.toFloat() }
                .folderSwipeGesture(
                    state = state,
                    zones = edgeZones,
                    input =
                        FolderSwipeInput(
                            rtl = rtl,
                            fling = fling,
                            moves = { currentMoves },
                        ),
                ).semantics { moves?.let { customActions = accessibilityActions(it, labels) } },
    ) {
        // The current folder follows the swipe offset.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { translationX = state.shift },
        ) { content() }
        // The folder the swipe is bringing in, laid one width off the current one in the direction
        // of travel, so the two slide as one. Derived so it only recomposes when the step changes,
        // not on every frame of the drag.
        val comingStep by remember(state) { derivedStateOf { state.comingStep } }
        // Nothing extra is composed while no folder is coming in or no neighbour was given.
        if (neighbour != null && comingStep != 0) {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        // Hidden from accessibility: the current folder is the one announced.
                        .clearAndSetSemantics { }
                        .graphicsLayer {
                            // Sets the neighbour one full width behind the current folder, on the
                            // side the swipe uncovers. With width 1080 and shift -300, it sits at
                            // -300 + 1080 = 780, just right of the current folder. A shift of 0
                            // leaves it stacked on top, since sign(0) is 0.
                            translationX = state.shift - state.shift.sign * state.width
                        },
            ) { neighbour(comingStep) }
        }
    }
}

/**
 * Custom accessibility actions for the folder changes that [moves] allows.
 */
private fun accessibilityActions(
    moves: FolderSwipeMoves,
    labels: FolderSwipeLabels,
): List<CustomAccessibilityAction> =
    listOfNotNull(
        CustomAccessibilityAction(labels.previous) {
            // Steps back one folder, the same move a swipe towards the previous folder makes.
            moves.move(-1)
            // True tells the accessibility service the action was handled.
            true
        }.takeIf { moves.previous },
        CustomAccessibilityAction(labels.next) {
            moves.move(1)
            true
        }.takeIf { moves.next },
    )

/** The spoken labels of the previous- and next-folder accessibility actions. */
private class FolderSwipeLabels(val previous: String, val next: String)
