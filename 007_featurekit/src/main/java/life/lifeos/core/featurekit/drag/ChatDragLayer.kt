/*
 * Draws a floating ghost of the held chat beside the pointer, with a hint saying what a drop would
 * do. The held chat and the hovered spot both come from ChatDrag, and the hint is chosen from
 * them. The position is computed inside an offset lambda from drag.pointer.
 */
package life.lifeos.core.featurekit.drag

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import life.lifeos.core.designsystem.DragGhost
import life.lifeos.core.designsystem.DragGhostContent
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun ChatDragLayer(drag: ChatDrag) {
    // Nothing is drawn while no chat is held.
    val held = drag.held ?: return
    val spot = drag.overSpot
    val hint =
        when {
            spot == null -> text(StringKeys.messengerDragGhostHoverFolder)
            spot.newFolder -> text(StringKeys.messengerDragGhostNewFolder)
            // The new-folder check runs first, so a new-folder spot never shows the already-in
            // hint.
            held.folderIds.contains(spot.folderId) ->
                text(StringKeys.messengerDragGhostAlreadyIn, mapOf("title" to spot.title))
            else -> text(StringKeys.messengerDragGhostInto, mapOf("title" to spot.title))
        }

    // Lift is converted once to whole pixels, so the offset math stays in pixels.
    val lift = with(LocalDensity.current) { Spacing.step4.roundToPx() }
    Box(Modifier.fillMaxSize()) {
        DragGhost(
            DragGhostContent(
                title = held.title,
                avatar = held.avatar,
                hint = hint,
                over = spot != null,
            ),
            Modifier
                .offset(
                    // Ghost sits right of and above the pointer, never past the top edge.
                    remember<Density.() -> IntOffset>(drag, lift) {
                        {
                            // With a lift of 16 px and the pointer at (100, 40), x = 116 and y =
                            // 40 − 64 = −24, which is clamped to 0.
                            IntOffset(
                                (drag.pointer.x + lift).roundToInt(),
                                (drag.pointer.y - lift * 4)
                                    .roundToInt()
                                    .coerceAtLeast(0),
                            )
                        }
                    },
                ),
        )
    }
}
