package life.lifeos.desktop.notify

import life.lifeos.core.observability.Logger
import life.lifeos.desktop.host.DesktopOs

/**
 * The [NoticePresenter] for the current OS — one wiring decision, in one place.
 *
 * - **Linux** — `notify-send`.
 * - **Windows** — toasts, but only where the host carries a toast identity.
 * - Otherwise the host's fallback presenter, or an unavailable presenter when it has none.
 */
object DesktopNotices {
    fun presenter(
        os: DesktopOs,
        host: NoticeHost,
        logger: Logger,
    ): NoticePresenter {
        // Linux always uses notify-send and ignores the host's toast identity and fallback.
        if (os == DesktopOs.Linux) return NotifySendPresenter(host, SystemNoticeProcesses, logger)
        // A toast identity is honoured only on Windows. Other systems skip to the fallback.
        host.toasts?.takeIf { os == DesktopOs.Windows }?.let { identity ->
            return WindowsToastPresenter(host, identity, SystemNoticeProcesses, logger)
        }
        // With no host fallback, notices go to a presenter that reports them as unavailable.
        return host.fallback ?: UnavailablePresenter("tray_unsupported", logger)
    }
}
