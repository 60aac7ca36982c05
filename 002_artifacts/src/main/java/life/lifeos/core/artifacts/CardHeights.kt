package life.lifeos.core.artifacts

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Remembers the rendered height of each artifact face so a card can reserve the space the face
 * will take before it lays out.
 *
 * Keyed by type, rounded width and font-scale step. Held in memory, warmed from
 * [CardHeightStore] in the background and written back to it whenever a height changes.
 */
class CardHeights(
    private val store: CardHeightStore? = null,
    background: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val known = mutableStateMapOf<String, Float>()
    private val saves = Channel<Unit>(Channel.CONFLATED)

    init {
        if (store != null) {
            background.launch {
                for (entry in store.read()) {
                    // Heights remembered after construction win over the stored copy, which may
                    // arrive later.
                    if (known[entry.key] == null) known[entry.key] = entry.value
                }
                // Runs only after warm-up. The conflated channel folds bursts of changes into one
                // write of a snapshot of every height.
                for (ignored in saves) store.write(known.toMap())
            }
        }
    }

    fun height(type: String, width: Float, fontScale: Float): Dp? =
        (known[key(type, width, fontScale)] ?: nearest(type, width, fontScale))?.dp

    /**
     * When the exact width has no remembered height, borrows the one remembered for the nearest
     * width with the same type and font scale.
     */
    private fun nearest(type: String, width: Float, fontScale: Float): Float? {
        val prefix = "$type|"
        val scale = "|${scaleStep(fontScale)}"
        return known.entries
            .filter { it.key.startsWith(prefix) && it.key.endsWith(scale) }
            .minByOrNull { abs(it.key.removePrefix(prefix).removeSuffix(scale).toFloat() - width) }
            ?.value
    }

    fun remember(type: String, width: Float, fontScale: Float, height: Float) {
        // Zero, negative, NaN and infinite heights are never kept.
        if (height <= 0f || !height.isFinite()) return
        val k = key(type, width, fontScale)
        val existing = known[k]
        // Re-measuring within half a unit keeps the old height, so steady layouts stop signalling
        // writes.
        if (existing != null && abs(existing - height) < TOLERANCE) return // settled; stop writing
        // Once full, new keys are refused, but known keys can still be updated.
        if (existing == null && known.size >= CAPACITY) return
        known[k] = height
        saves.trySend(Unit)
    }

    /**
     * Drops every remembered height. The stored copy is overwritten with the empty map through
     * the same channel that persists heights.
     */
    fun forget() {
        known.clear()
        saves.trySend(Unit)
    }

    /**
     * Width 359.6, scale 1.15 for type "table" gives "table|360|115".
     */
    private fun key(type: String, width: Float, fontScale: Float): String =
        "$type|${width.roundToInt()}|${scaleStep(fontScale)}"

    private fun scaleStep(fontScale: Float): Int = (fontScale * SCALE_STEPS).roundToInt()

    private companion object {
        /** Below this a remembered height is treated as already current. */
        const val TOLERANCE = 0.5f

        /** Scale is keyed in hundredths. */
        const val SCALE_STEPS = 100

        /** Upper bound on the number of remembered heights. */
        const val CAPACITY = 256
    }
}
