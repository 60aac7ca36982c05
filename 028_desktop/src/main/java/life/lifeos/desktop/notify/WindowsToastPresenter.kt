package life.lifeos.desktop.notify

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import life.lifeos.core.observability.Logger

/**
 * Raises Windows toasts through PowerShell scripts, with Open and Read actions that come back
 * through [activate]. When a toast cannot be raised, the notice goes to the host's fallback
 * presenter instead.
 */
internal class WindowsToastPresenter(
    private val host: NoticeHost,
    private val toasts: ToastIdentity,
    private val processes: NoticeProcesses,
    private val logger: Logger,
) : NoticePresenter, NoticeActivation {
    /** Tokens of raised toasts that carry a Read action, mapped to their room id. A Read answer
     * is honoured only for a token listed here, for the room it was raised for. */
    private val shown = LinkedHashMap<String, String>()
    private val partialReported = AtomicBoolean(false)

    /** Set once PowerShell could not be started; later notices go straight to the fallback. */
    @Volatile private var missing = false

    override fun show(notice: DesktopNotice) {
        if (missing) {
            fallback(notice, "powershell_missing")
            return
        }
        val token = toasts.token()
        // A Read control is offered only for readable notices that name a room.
        val reading = host.reading
        val read = reading
            ?.takeIf { notice.readable && notice.roomId != null }
        val content = ToastContent(
            title = notice.title,
            text = notice.text,
            open = ToastButton(
                host.openLabel.invoke(),
                toasts.links.open(notice.roomId, notice.accountId),
            ),
            read = read?.let {
                // read is non-null only when roomId is non-null, so orEmpty here just satisfies
                // the nullable type.
                ToastButton(it.label.invoke(), toasts.links.read(notice.roomId.orEmpty(), token))
            },
        )
        val process = try {
            processes.start(ToastScripts.show(ToastXml.render(content), token, toasts.aumid))
        } catch (error: IOException) {
            // Later notices skip process start entirely and go straight to the fallback.
            missing = true
            fallback(notice, "powershell_missing")
            return
        }
        // Only recorded once the script has started, and only when a Read control was offered. A
        // failed start leaves no token that could later be answered.
        if (read != null) remember(token, notice.roomId.orEmpty())
        processes.await { settle(process, notice, token) }
    }

    /**
     * Routes a toast's answer link: Open goes to the host, Read is checked against the tokens this
     * presenter raised. Returns false when the link is not one of ours.
     */
    override fun activate(link: String): Boolean {
        val parsed = toasts.links.parse(link) ?: return false
        when (parsed) {
            is NoticeLink.Open -> host.open(parsed.roomId, parsed.accountId)
            is NoticeLink.Read -> read(parsed)
        }
        // Returns true even when a Read is refused, because the link was still ours.
        return true
    }

    /** Forgets every raised toast, clears them from the notification center and withdraws the
     * fallback's notices too. */
    override fun withdraw() {
        // Clearing first means Read answers still pending from the cleared toasts are refused.
        synchronized(shown) { shown.clear() }
        run(ToastScripts.clear(toasts.aumid), "toast_clear")
        host.fallback?.withdraw()
    }

    /** Drops the named room's banners, leaving every other room's surface intact. */
    override fun dismiss(roomId: String) {
        val tokens = synchronized(shown) {
            // Matching tokens are collected and removed under one lock, so a concurrent Read
            // cannot answer a dismissed banner.
            shown.filterValues { it == roomId }.keys.also { shown.keys.removeAll(it) }
        }
        tokens.forEach { token -> run(ToastScripts.remove(token, toasts.aumid), "toast_remove") }
        host.fallback?.dismiss(roomId)
    }

    private fun read(link: NoticeLink.Read) {
        // Only a token this process raised, for the very room it named, may be answered. A link
        // naming another room, or any unknown/forged token, is refused and left unread.
        val marked = synchronized(shown) { shown.remove(link.token) }
        // The token is removed before the check, so each token is answered at most once, even when
        // the room did not match.
        if (marked != link.roomId) {
            logger.warning("notification_read_rejected", mapOf("reason" to "unknown_token"))
            return
        }
        host.reading?.markRead?.invoke(marked)
    }

    /** Keeps at most [MAXIMUM_REMEMBERED] tokens, dropping the oldest first. */
    private fun remember(token: String, roomId: String) {
        synchronized(shown) {
            shown[token] = roomId
            // LinkedHashMap keeps insertion order, so the first key is always the oldest token.
            while (shown.size > MAXIMUM_REMEMBERED) shown.remove(shown.keys.first())
        }
    }

    private fun settle(process: Process, notice: DesktopNotice, token: String) {
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroy()
            // The token is dropped, so a late Read answer for this toast is refused.
            failed(notice, token, "toast_timeout")
            return
        }
        // When toasts are disabled, the script's output names the setting as "setting=...".
        val report = process.inputStream.bufferedReader().use { it.readText() }.trim()
        when (val code = process.exitValue()) {
            0 -> Unit
            // Exit 4 is only logged: the notice is not handed to the fallback, and its token stays
            // remembered.
            4 ->
                logger.warning(
                    "notification_unavailable",
                    mapOf(
                        "reason" to "toast_disabled",
                        "setting" to report.removePrefix("setting="),
                    ),
                )
            else -> failed(notice, token, "toast_exit_$code")
        }
    }

    private fun failed(notice: DesktopNotice, token: String, reason: String) {
        synchronized(shown) { shown.remove(token) }
        fallback(notice, reason)
    }

    private fun fallback(notice: DesktopNotice, reason: String) {
        // Logged once per presenter, with the first reason only.
        if (partialReported.compareAndSet(false, true)) {
            logger.info(
                "notification_actions_partial",
                mapOf("reason" to reason, "fallback" to (host.fallback != null).toString()),
            )
        }
        host.fallback?.show(notice)
    }

    private fun run(command: List<String>, event: String) {
        try {
            val process = processes.start(command)
            processes.await {
                process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                process.destroy()
            }
        } catch (error: IOException) {
            logger.warning("notification_failed", mapOf("reason" to "${event}_powershell_missing"))
        }
    }

    private companion object {
        /** How long a toast script may run before it is abandoned. */
        const val TIMEOUT_SECONDS = 20L

        /** Remembered banners before the oldest is evicted. */
        const val MAXIMUM_REMEMBERED = 64
    }
}
