package life.lifeos.feature.settings.security

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AccountDeletionRequest
import life.lifeos.core.featurekit.message
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Account deletion. Asking opens a confirmation step; confirming sends a
 * deletion request with the fixed confirmation word and, once the server
 * has accepted it, signs the local session out.
 */
public class AccountDeletionModel(
    private val api: AccountApi,
    private val reporter: SettingsReporter,
    private val signOut: suspend () -> Unit,
) {
    public data class State(
        val confirming: Boolean = false,
        val deleting: Boolean = false,
        val failure: String? = null,
    )

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Request id for the current attempt. Kept across retries until the
     * person backs out, so a retried request reuses the same id.
     */
    private var requestId: String? = null

    public fun ask() {
        // Ignored while a request is in flight, so the id cannot change underneath it.
        if (state.value.deleting) return
        // The id is drawn once and kept across failed attempts, so a retry reuses it; only
        // cancel() clears it.
        requestId = requestId ?: UUID.randomUUID().toString().lowercase()
        mutableState.update { it.copy(confirming = true, failure = null) }
    }

    /** Backing out leaves the account untouched. */
    public fun cancel() {
        if (state.value.deleting) return
        requestId = null
        mutableState.update { it.copy(confirming = false, failure = null) }
    }

    /**
     * Sends the deletion request. Does nothing unless the confirmation step
     * is open, no request is in flight and a request id has been drawn.
     */
    public suspend fun confirm() {
        val id = requestId
        if (!state.value.confirming || state.value.deleting || id == null) return
        // Setting deleting before the request makes a second confirm() return early while the
        // first is running.
        mutableState.update { it.copy(deleting = true, failure = null) }
        val submission = AccountDeletionRequest(
            id,
            CONFIRMATION_WORD,
            EXPECTED_REVISION,
        )
        // The request runs to completion even if this screen disappears
        // mid-flight: a request the server accepted must always reach the
        // sign-out of the local session.
        withContext(NonCancellable) {
            try {
                val result = try {
                    api.requestDeletion(submission)
                    Result.success(Unit)
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: Exception) {
                    Result.failure(error)
                }
                result
                    .onSuccess {
                        reporter.note("account_deletion_requested")
                        // End the local session once the deletion has been received.
                        signOut()
                    }
                    .onFailure { failure ->
                        val text = reporter.texts.message(reporter.failed("account_deletion_failed", failure))
                        // The confirmation step and request id stay as they are, so confirming
                        // again retries with the same id.
                        mutableState.update {
                            it.copy(failure = text)
                        }
                    }
            } finally {
                // This runs even if reporting or sign-out throws, so the screen never stays stuck
                // in the deleting state.
                mutableState.update { it.copy(deleting = false) }
            }
        }
    }

    public companion object {
        public const val CONFIRMATION_WORD: String = "DELETE-ACCOUNT"
        public const val EXPECTED_REVISION: String = "0"
    }
}
