package life.lifeos.core.featurekit

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.TaskSleeper

/**
 * Saves a draft without blocking the caller.
 *
 * The text is captured synchronously and handed to [write] in [scope] after [delay].
 * A later update before the write lands cancels the pending one, so only the newest
 * text is written.
 */
internal class DraftWriter(
    private val scope: CoroutineScope,
    private val write: (String) -> Unit,
    private val sleeper: Sleeper = TaskSleeper(),
    private val delay: Duration = DELAY,
) {

    private var pending: Job? = null
    private var unsaved: String? = null

    /** Remembers [text] now; writes it once no further update arrives within [delay]. */
    fun update(text: String) {
        // Stored before the job launches, so a flush that comes before the delay ends still writes
        // this text.
        unsaved = text
        // Cancelling the older job keeps a superseded text from being written; the newer text
        // already replaced it in unsaved.
        pending?.cancel()
        pending = scope.launch {
            sleeper.sleep(delay)
            writeUnsaved()
        }
    }

    /** Writes whatever is pending immediately. */
    fun flush() {
        pending?.cancel()
        pending = null
        writeUnsaved()
    }

    private fun writeUnsaved() {
        // Nothing unsaved means the newest text was already written, so a second flush or a late
        // job writes nothing.
        val text = unsaved ?: return
        unsaved = null
        write(text)
    }

    companion object {
        /** Wait after the last update before the draft is persisted. */
        val DELAY: Duration = 400.toDuration(DurationUnit.MILLISECONDS)
    }
}
