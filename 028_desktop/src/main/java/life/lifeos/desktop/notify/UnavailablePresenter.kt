package life.lifeos.desktop.notify

import java.util.concurrent.atomic.AtomicBoolean
import life.lifeos.core.observability.Logger

/**
 * Stands in when no notification surface is available: nothing is shown, and the reason is
 * logged once, on the first notice.
 */
internal class UnavailablePresenter(
    private val reason: String,
    private val logger: Logger,
) : NoticePresenter {
    private val reported = AtomicBoolean(false)

    override fun show(notice: DesktopNotice) {
        // compareAndSet lets exactly one caller log, even under concurrent calls; every later
        // notice is dropped silently.
        if (reported.compareAndSet(false, true)) {
            logger.warning("notification_unavailable", mapOf("reason" to reason))
        }
    }

    override fun withdraw() = Unit
}
