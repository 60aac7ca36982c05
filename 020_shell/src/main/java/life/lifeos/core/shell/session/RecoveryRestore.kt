package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow

/**
 * On each [recovered] signal, runs [retry] unless [signedIn] already
 * reports a signed-in session.
 */
internal class RecoveryRestore(
    private val recovered: Flow<Unit>,
    private val signedIn: () -> Boolean,
    private val retry: suspend () -> Unit,
) {
    /**
     * Suspends until recovered completes; each retry finishes before the next signal is handled.
     */
    suspend fun follow() = recovered.collect {
        if (!signedIn()) retry()
    }
}
