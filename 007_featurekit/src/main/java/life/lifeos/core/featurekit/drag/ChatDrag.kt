package life.lifeos.core.featurekit.drag

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/** Long-press-and-drop of a chat. The held item and the pointer position are
 * shared state; a target publishes its on-screen bounds and receives the drop
 * through an ordinary callback. */
class ChatDrag {
    private val placed = mutableStateMapOf<String, Placed>()

    var held: HeldChat? by mutableStateOf(null)
        private set

    /** The current pointer position, tested against the targets' bounds. */
    var pointer: Offset by mutableStateOf(Offset.Zero)
        private set

    /** Resolved on read, never remembered: the tag of the target whose bounds
     * contain the pointer while a chat is held. */
    val over: String?
        get() = when {
            // If bounds overlap, only the first entry the map yields is reported.
            held != null -> placed.entries.firstOrNull {
                it.value.bounds.contains(pointer)
            }?.key
            else -> null
        }

    /**
     * The State is read here, so the spot used is the latest one composed; a null value means no
     * spot.
     */
    val overSpot: DropSpot? get() = over?.let { placed[it]?.spot?.value }

    /** Whether any drop target is currently registered. */
    val hasTargets: Boolean get() = placed.isNotEmpty()

    fun lift(chat: HeldChat, at: Offset) {
        held = chat
        pointer = at
    }

    fun move(at: Offset) {
        pointer = at
    }

    fun drop() {
        // Both are read before cancel(), because over is null once held is cleared; onDrop
        // therefore runs with nothing held.
        val chat = held
        val spot = overSpot
        cancel()
        if (chat != null && spot != null) spot.onDrop(chat)
    }

    fun cancel() {
        held = null
    }

    internal fun place(tag: String, bounds: Rect, spot: State<DropSpot?>) {
        // Registering the same tag again replaces its earlier bounds and spot.
        placed[tag] = Placed(bounds, spot)
    }

    internal fun forget(tag: String) {
        placed.remove(tag)
    }
}
