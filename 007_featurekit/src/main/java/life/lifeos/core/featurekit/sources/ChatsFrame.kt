package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import life.lifeos.core.designsystem.FolderSwipeMoves
import life.lifeos.core.designsystem.FolderSwipeState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import life.lifeos.core.designsystem.FolderSwipeArea
import life.lifeos.core.designsystem.headerPart
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalListPaneMode

/**
 * Reading [moves] calls movesNow each time, so the tray can reflect folder changes made after this
 * frame was built.
 */
@Stable
class ChatsFrame(
    /** The strip as the messenger renders it. */
    val strip: @Composable () -> Unit,
    /** Horizontal swipe driver for this source's drawer. */
    val swipe: FolderSwipeState,
    /** Supplies the current [moves] each time it is read. */
    private val movesNow: () -> FolderSwipeMoves?,
    /** The neighbour peek for this source's drawer, or null when there is none. */
    val neighbour: (@Composable (Int) -> Unit)? = null,
) {
    /**
     * Fixes [moves] to the value given here; every later read returns that same value.
     */
    constructor(
        strip: @Composable () -> Unit,
        swipe: FolderSwipeState,
        moves: FolderSwipeMoves?,
        neighbour: (@Composable (Int) -> Unit)? = null,
    ) : this(strip, swipe, { moves }, neighbour)

    /** "Move to <folder>" for the long-press tray. Null when there is nowhere to move anything. */
    val moves: FolderSwipeMoves?
        get() = movesNow()
}

/** The shared chats frame; null when none is provided. */
val LocalChatsFrame: ProvidableCompositionLocal<ChatsFrame?> = staticCompositionLocalOf { null }

/**
 * Below the default zIndex of 0, so siblings at the default draw over this.
 */
private const val UNDER_THE_STRIP = -1f

/** Remembers the frame per strip and swipe; the latest moves and neighbour of [lent]
 *  are read through state, so changing them does not rebuild the frame. */
@Composable
fun rememberChatsFrame(
    strip: @Composable () -> Unit,
    swipe: FolderSwipeState,
    lent: LentPlaces,
): ChatsFrame {
    val moves by rememberUpdatedState(lent.moves)
    val neighbour by rememberUpdatedState(lent.neighbour)
    // A strip or swipe that is not equal to the last one rebuilds the frame; new moves or
    // neighbour alone never do.
    return remember(strip, swipe) {
        // These lambdas read the updated state when called, so the frame always sees the latest
        // moves and neighbour.
        ChatsFrame(
            strip,
            swipe,
            { moves },
            { step -> neighbour(step) },
        )
    }
}

/**
 * The chats title strip, in a header slot. Draws nothing when the list pane has a rail;
 * without a frame it falls back to the plain [SourceStrip].
 */
@Composable
fun ChatsStrip() {
    if (LocalListPaneMode.current.hasRail) return
    val frame = LocalChatsFrame.current
    Box(Modifier.headerPart()) {
        // The fallback runs only when the frame or its strip is null, since invoke returns Unit.
        frame?.strip?.invoke() ?: SourceStrip(LocalAppServices.current)
    }
}

/**
 * The chats list, inside the frame's folder swipe when a frame is provided; with [swipe]
 * off the swipe gets no moves. Without a frame the content sits in a plain box.
 */
@Composable
fun ChatsList(
    modifier: Modifier = Modifier,
    swipe: Boolean = true,
    content: @Composable () -> Unit,
) {
    val frame = LocalChatsFrame.current
    // Drawn under the strip.
    val placed = modifier.zIndex(UNDER_THE_STRIP)
    if (frame == null) Box(placed) { content() }
    else {
        // With swipe off, takeIf gives null, so the area gets no moves.
        FolderSwipeArea(frame.swipe, frame.moves?.takeIf { swipe }, placed, frame.neighbour, content)
    }
}
