package life.lifeos.core.callmedia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * One-thread dispatcher for WebRTC work; [release] runs teardown work on it.
 */
internal object DesktopWebRtc {
    /**
     * At most one task runs at a time, though not always on the same thread.
     */
    val worker: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * SupervisorJob keeps one failing release from cancelling the others.
     */
    private val releases = CoroutineScope(SupervisorJob() + worker)

    fun release(work: () -> Unit) = releases.launch { work() }
}
