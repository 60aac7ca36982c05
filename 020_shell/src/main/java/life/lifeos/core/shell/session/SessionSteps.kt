package life.lifeos.core.shell.session

import life.lifeos.core.session.SignedOutState

/**
 * The named steps of a session's lifecycle.
 */
interface SessionSteps {
    /** Open the store partition for [account]. */
    fun bindStorage(account: String)

    suspend fun begin(account: String)

    /**
     * Render each data slice's persisted per-account snapshot.
     */
    suspend fun restoreSnapshots()

    suspend fun end()

    suspend fun discardLeftovers()

    fun signedOutState(): SignedOutState
}
