package life.lifeos.desktop.notify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import life.lifeos.core.push.PushRegistrar
import life.lifeos.core.push.PushStatus
import life.lifeos.core.shell.session.ShellPush

/** The desktop [ShellPush]: the registration status is always `WhileRunning`,
 * and delivery comes from the notice [watches] rather than from a push token.
 *
 * [watches] start on every sign-in and stop on sign-out, and [didSignOut] also
 * withdraws the notices already on screen through the [presenter]. */
class DesktopPush(
    private val registrar: PushRegistrar,
    private val watches: List<NoticeWatch>,
    private val presenter: NoticePresenter,
) : ShellPush {
    /**
     * Marked at construction, so the status is WhileRunning before any retry request arrives.
     */
    init {
        registrar.mark(PushStatus.WhileRunning)
    }

    override fun watchRetries(scope: CoroutineScope) {
        // Every retry request marks the status as WhileRunning again.
        scope.launch { registrar.retryRequests.collect { registrar.mark(PushStatus.WhileRunning) } }
    }

    override suspend fun didSignIn() {
        watches.forEach { it.start() }
    }

    override fun didSignOut() {
        watches.forEach { it.stop() }
        // Withdrawn after the watches stop, so no watch can post a fresh notice once the screen is
        // cleared.
        presenter.withdraw()
    }

    /**
     * Nothing to refresh here, because delivery depends only on the running watches.
     */
    override suspend fun enterForeground() {}
}
