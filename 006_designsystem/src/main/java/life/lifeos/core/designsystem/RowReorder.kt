/*
 * Connects one row of a reorderable group to the shared RowReorderState. RowReorder pairs a key
 * with that state and derives whether the row is lifted and how far it has moved. reorderFrame
 * reports each row's center to the state after every layout, shifts and raises the lifted row, and
 * offers move up and move down accessibility actions that commit through state.move. reorderDrag,
 * usually reached through ReorderGrip, turns pointer drags into start, dragBy and finish or cancel
 * calls. A drag can only start once a center for the key has been recorded, because start ignores
 * keys without one.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** Per-row handle and motion state returned by [RowReorderState.row]. */
@Stable
class RowReorder internal constructor(
    internal val state: RowReorderState,
    internal val key: String,
) {
    /**
     * The state holds a single draggedKey, so at most one row per state reports lifted.
     */
    internal val lifted: Boolean get() = state.draggedKey == key
    /**
     * Rows that are not lifted return 0, so a drag offset never shows on any other row.
     */
    internal val offset: Float get() = if (lifted) state.offset else 0f
}

private val ReorderRowShape = RoundedCornerShape(Radius.md)

/**
 * Lift and settle one grouped-list row. The base row content keeps its ordinary fill; the overlay
 * fill is supplied only while the row is lifted.
 */
@Composable
fun Modifier.reorderFrame(
    reorder: RowReorder,
    enabled: Boolean,
    fill: Color?,
): Modifier {
    val moveUp = text(StringKeys.nativeCommonMoveUp)
    val moveDown = text(StringKeys.nativeCommonMoveDown)
    val index = reorder.state.keys.indexOf(reorder.key)
    // The offset comes before onGloballyPositioned, so the reported center includes the drag
    // shift; place skips the dragged key, which keeps its starting center fixed.
    val withPosition = offset {
        IntOffset(x = 0, y = reorder.offset.roundToInt())
    }.zIndex(if (reorder.lifted) 1f else 0f).onGloballyPositioned { coordinates ->
        reorder.state.place(
            key = reorder.key,
            center = coordinates.positionInRoot().y + coordinates.size.height / 2f,
        )
    }.semantics(mergeDescendants = true) {
        // Actions are withheld while this row is lifted; move would also refuse while any drag is
        // active.
        customActions = if (!enabled || reorder.lifted) {
            emptyList()
        } else {
            buildList {
                if (index > 0) {
                    add(CustomAccessibilityAction(moveUp) { reorder.state.move(reorder.key, -1) })
                }
                // With three keys lastIndex is 2, so rows 0 and 1 get Move down and the last row
                // does not; an index of -1 gets neither action.
                if (index in 0 until reorder.state.keys.lastIndex) {
                    add(CustomAccessibilityAction(moveDown) { reorder.state.move(reorder.key, 1) })
                }
            }
        }
    }.focusable(enabled)
    return if (reorder.lifted) {
        // A lifted row is drawn at overlay elevation and falls back to the surface color when no
        // fill is given.
        withPosition.elevation(Elevation.overlay, ReorderRowShape, fill ?: Palette.surface)
    } else {
        withPosition.rowFill(fill)
    }
}

/** A visual grip that carries the row's drag gesture. */
@Composable
fun ReorderGrip(
    reorder: RowReorder,
    testId: String,
    enabled: Boolean,
) {
    Box(Modifier.testTag("$testId-grip").reorderDrag(reorder, enabled)) {
        LifeOSIcon(IconName.GRIP_VERTICAL, size = Metrics.iconSize, tint = Palette.inkSecondary)
    }
}

/** Drag gesture that lifts, moves and settles the row; a lifted row is cancelled when disposed. */
@Composable
fun Modifier.reorderDrag(reorder: RowReorder, enabled: Boolean): Modifier {
    // A change of state, key or enabled also runs onDispose, which drops a drag still in progress.
    DisposableEffect(reorder.state, reorder.key, enabled) {
        onDispose { if (reorder.lifted) reorder.state.cancel() }
    }
    return pointerInput(reorder.state, reorder.key, enabled) {
        if (enabled) {
            detectDragGestures(
                onDragStart = { reorder.state.start(reorder.key) },
                onDragEnd = { if (reorder.lifted) reorder.state.finish() },
                onDragCancel = { if (reorder.lifted) reorder.state.cancel() },
                onDrag = { change, amount ->
                    if (reorder.lifted) {
                        // Events are consumed only after start has accepted this key, so a refused
                        // drag passes them on to parents.
                        change.consume()
                        reorder.state.dragBy(amount.y)
                    }
                },
            )
        }
    }
}
