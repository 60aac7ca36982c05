/*
 * Starts one notify-send process per notice and hands the wait for its answer to processes.await,
 * which then opens the room, marks it read, resends without actions or logs a failure. The waiting
 * deque and rooms map are shared by show, withdraw, dismiss and those await callbacks. A process
 * that is no longer in waiting when its answer arrives is treated as withdrawn and ignored. Two
 * flags never reset: missing sends all later notices to the fallback, and plain drops actions for
 * all later commands.
 */
package life.lifeos.desktop.notify

import life.lifeos.core.observability.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers notices through `notify-send`, offering open and mark-read actions, and falls back to
 * the host's presenter when `notify-send` cannot be started.
 */
class NotifySendPresenter(
    private val host: NoticeHost,
    private val processes: NoticeProcesses,
    private val logger: Logger,
) : NoticePresenter {
    /**
     * Processes still on screen, oldest first; membership here decides whether await still acts on
     * an answer.
     */
    private val waiting = ConcurrentLinkedDeque<Process>()
    /**
     * Room id per process, stored only for notices that have a room, so dismiss can find one
     * room's processes.
     */
    private val rooms = ConcurrentHashMap<Process, String>()
    /**
     * Makes the partial-dismiss info log appear at most once per presenter.
     */
    private val dismissReported = AtomicBoolean(false)
    @Volatile private var plain = false
    /**
     * Set on the first failed launch; afterwards each notice goes straight to the fallback, or is
     * dropped if there is none.
     */
    @Volatile private var missing = false

    override fun show(notice: DesktopNotice) {
        if (missing) { host.fallback?.show(notice); return }

        val process =
            try {
                processes.start(command(notice))
            } catch (_: IOException) {
                missing = true
                logger.warning(
                    name = "notification_unavailable",
                    fields = mapOf("reason" to "notify_send_missing", "fallback" to (host.fallback != null).toString()),
                )
                host.fallback?.show(notice)
                return
            }

        // Registered before waiting starts, so a withdraw or dismiss during the wait makes await
        // ignore the answer.
        waiting += process
        notice.roomId?.let { rooms[process] = it }
        // The oldest processes beyond the limit are destroyed, e.g. a ninth waiting notice evicts
        // the first, whose answer is then ignored.
        while (waiting.size > MAXIMUM_WAITING) {
            waiting.pollFirst()?.release()
        }
        processes.await { await(process, notice) }
    }

    override fun withdraw() {
        // Drains until pollFirst returns null, destroying each process.
        generateSequence(waiting::pollFirst).forEach { it.release() }
        host.fallback?.withdraw()
    }

    override fun dismiss(roomId: String) {
        val stale = waiting.filter { rooms[it] == roomId }
        if (stale.isEmpty()) return
        stale.forEach { process ->
            waiting.remove(process)
            process.release()
        }
        if (dismissReported.compareAndSet(false, true)) {
            logger.info(name = "notification_dismiss_partial", fields = mapOf("reason" to "notify_send_cannot_close"))
        }
        // The fallback is only dismissed when some process of this room was found.
        host.fallback?.dismiss(roomId)
    }

    private fun Process.release() {
        rooms.remove(this)
        destroy()
    }

    private fun command(notice: DesktopNotice): List<String> {
        // Unless plain, --wait keeps the process alive until the notice is answered or closed, so
        // its output carries the chosen action key.
        val actions = if (plain) emptyList() else actions(notice) + "--wait"
        return buildList {
            add("notify-send")
            add("--app-name=${host.appName}")
            addAll(actions)
            // A title or text that begins with a dash would be read as an option, so the options
            // are ended first.
            if (listOf(notice.title, notice.text).any { it.startsWith("-") }) add("--")
            add(notice.title)
            // Only the text is escaped; the title is passed as it is.
            add(markupSafe(notice.text))
        }
    }

    private fun actions(notice: DesktopNotice): List<String> {
        // The mark-read action is offered only when the host has reading and the notice is
        // readable and has a room.
        val reading = host.reading?.takeIf { notice.readable && notice.roomId != null }
        return listOfNotNull(
            "--action=$OPEN=${host.openLabel()}",
            reading?.let { "--action=$READ=${it.label()}" },
        )
    }

    private fun await(process: Process, notice: DesktopNotice) {
        // Blocks until the process closes its output.
        val answer = process.inputStream.bufferedReader().use { it.readText().trim() }
        val code = process.waitFor()
        // remove returns false when withdraw, dismiss or eviction already took the process.
        val withdrawn = !waiting.remove(process)
        rooms.remove(process)
        if (withdrawn) return
        when {
            answer == OPEN -> host.open(notice.roomId, notice.accountId)
            answer == READ -> notice.roomId?.let { host.reading?.markRead?.invoke(it) }
            // notify-send rejected the --action option: resend without actions.
            code != 0 && !plain && answer.contains("--action") -> retryPlain(notice)
            // Other nonzero exits log the code, e.g. exit 1 gives notify_send_exit_1.
            code != 0 -> logger.warning(name = "notification_failed", fields = mapOf("reason" to "notify_send_exit_$code"))
        }
    }

    private fun retryPlain(notice: DesktopNotice) {
        // Set before resending so the new command has no actions; the !plain check makes this
        // retry happen at most once.
        plain = true
        logger.info(name = "notification_actions_unsupported")
        show(notice)
    }

    /**
     * & is replaced first so the entities added next are not escaped again, e.g. "a<b" becomes
     * "a&lt;b".
     */
    private fun markupSafe(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        const val OPEN = "default"
        const val READ = "read"
        const val MAXIMUM_WAITING = 8
    }
}
