package life.lifeos.desktop.notify

import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.TrayState
import java.util.concurrent.atomic.AtomicBoolean
import life.lifeos.core.observability.Logger

/**
 * Fallback presenter using tray balloons: title and body only, with the last room remembered
 * as the click target. It has no actions and cannot close a balloon; each is logged once.
 */
class TrayPresenter(
    private val tray: TrayState,
    private val logger: Logger? = null,
) : NoticePresenter {
    @Volatile
    private var last: NoticeTarget? = null

    private val dismissReported = AtomicBoolean(false)
    private val actionsReported = AtomicBoolean(false)

    override fun show(notice: DesktopNotice) {
        // Readable notices would need a read button the tray cannot show. This is logged only on
        // the first such notice.
        if (notice.readable && actionsReported.compareAndSet(false, true)) {
            logger?.info("notification_actions_partial", mapOf("reason" to "tray_has_no_actions"))
        }
        // A notice without a room clears the target, so clicking its balloon opens no earlier
        // room.
        last = notice.roomId?.let { NoticeTarget(it, notice.accountId) }
        tray.sendNotification(Notification(notice.title, notice.text, Notification.Type.None))
    }

    override fun withdraw() {
        last = null
    }

    /**
     * Forgets the remembered target if it is [roomId]; the balloon itself cannot be closed.
     */
    override fun dismiss(roomId: String) {
        // Dismissing another room leaves the remembered target in place.
        if (last?.roomId != roomId) return
        last = null
        if (dismissReported.compareAndSet(false, true)) {
            logger?.info("notification_dismiss_partial", mapOf("reason" to "tray_cannot_close"))
        }
    }

    /** Returns the remembered target and forgets it. */
    fun takeClicked(): NoticeTarget? =
        last.also { last = null }

    /** Forgets the remembered target. */
    fun seen() {
        last = null
    }
}
