package life.lifeos.core.shell.session

import kotlinx.coroutines.CoroutineScope

/**
 * The push controller, narrowed to the moments the session lifecycle and the
 * foreground routing drive it: a new account ([didSignIn]), signing out
 * ([didSignOut]), and return to the foreground ([enterForeground]).
 */
interface ShellPush {
    /**
     * Starts watching for retries in [scope].
     */
    fun watchRetries(scope: CoroutineScope)

    suspend fun didSignIn()

    /**
     * Not suspending, unlike didSignIn, so it can be called outside a coroutine.
     */
    fun didSignOut()

    suspend fun enterForeground()
}
