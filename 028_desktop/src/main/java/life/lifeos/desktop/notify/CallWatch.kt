package life.lifeos.desktop.notify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The incoming-call [NoticeWatch]: it collects the [call][CallNoticeSource.call] flow and posts the
 * resulting notices through the platform [NoticePresenter].
 *
 * [stop] cancels the collection.
 */
internal class CallWatch(
    private val source: CallNoticeSource,
    private val presenter: NoticePresenter,
    private val scope: CoroutineScope,
) : NoticeWatch {
    private var job: Job? = null

    @Synchronized
    override fun start() {
        // A repeated start while collecting is a no-op.
        if (job != null) return
        // Created per start, so tracking state resets after a stop and a later start.
        val notices = IncomingCallNotices(source.localizer)
        job =
            scope.launch {
                source.call.collect { current ->
                    val notice = notices.next(current, source.windowFocused())
                    if (notice != null) presenter.show(notice)
                }
            }
    }

    @Synchronized
    override fun stop() {
        job?.cancel()
        // Clearing the job lets a later start launch a new collection.
        job = null
    }
}
