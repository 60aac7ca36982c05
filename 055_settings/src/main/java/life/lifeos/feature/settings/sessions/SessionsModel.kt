package life.lifeos.feature.settings.sessions

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.SessionsApi
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.reload

/**
 * Sessions screen state. Loads the account's sessions and drives the two revocations — one
 * session, or every other one — each behind a confirmation opened by [ask].
 *
 * Toasts live on [reporter]; the revocation dialog is rendered from state here in [State].
 */
class SessionsModel(
    private val api: SessionsApi,
    private val reporter: SettingsReporter,
) {

    /** A revocation awaiting confirmation — one session, or every other one when [session] is null. */
    data class Revocation(
        val session: AuthSessionSummary? = null,
        val busy: Boolean = false,
        val failure: String? = null,
    )

    data class State(
        val sessions: ScreenState<List<AuthSessionSummary>> = ScreenState.Loading,
        val revocation: Revocation? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Loads the list unless it is already loaded. */
    suspend fun loadIfNeeded() {
        if (!state.value.sessions.isLoaded()) load()
    }

    suspend fun load() {
        reporter.reload(
            event = "sessions_load_failed",
            update = { change -> mutableState.update { it.copy(sessions = change(it.sessions)) } },
            call = {
                api.list().sortedWith(
                    compareByDescending<AuthSessionSummary> { it.current }
                        .thenByDescending { it.lastActiveAt },
                )
            },
        )
    }

    /**
     * Opens the confirmation for [session], or for every other session when null. The current
     * session cannot be asked for, and a revocation in flight is left untouched.
     */
    fun ask(session: AuthSessionSummary?) {
        if (session?.current == true || state.value.revocation?.busy == true) return
        mutableState.update { it.copy(revocation = Revocation(session = session)) }
    }

    /** Closes the confirmation, unless a revocation is already in flight. */
    fun cancel() {
        // Keeps the revocation only while it is busy; otherwise it becomes null.
        mutableState.update { it.copy(revocation = it.revocation?.takeIf(Revocation::busy)) }
    }

    /**
     * Revokes the session the [ask]ed confirmation named — or, when none was named, every session
     * except this device — then pulls those rows straight out of the list instead of re-fetching
     * it. On failure the confirmation stays open with the reason.
     */
    suspend fun confirm() {
        // A second confirm while one is in flight does nothing.
        val asked = state.value.revocation?.takeIf { !it.busy } ?: return
        // Clearing failure hides the earlier reason while retrying. busy also blocks ask and
        // cancel until the call ends.
        mutableState.update { it.copy(revocation = asked.copy(busy = true, failure = null)) }

        val outcome = try {
            Result.success(revoke(asked.session))
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops; catching it as a failure
            // would leave the dialog open showing a reason for a cancelled call. busy is
            // released first so the dialog can be confirmed or closed again.
            mutableState.update { it.copy(revocation = asked.copy(failure = null)) }
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        outcome
            .onSuccess { remaining ->
                mutableState.update {
                    // Positional copy: the first argument replaces sessions, and the null clears
                    // revocation, which closes the dialog. It shrinks the list as it stands now,
                    // not as it stood when confirm began; an unloaded list becomes an empty Loaded
                    // one.
                    it.copy(ScreenState.Loaded(remaining(it.sessions.value ?: emptyList())), null)
                }
            }
            .onFailure { error ->
                mutableState.update {
                    // Copying from asked keeps busy false, so the dialog accepts another confirm
                    // or cancel. A null failure means the revocation was cancelled.
                    it.copy(revocation = asked.copy(failure = reporter.failed("session_revoke_failed", error).refusal()))
                }
            }
    }

    /**
     * Revokes on the server and returns how to shrink the list to match. A single revocation
     * also shows a toast.
     */
    private suspend fun revoke(session: AuthSessionSummary?): (List<AuthSessionSummary>) -> List<AuthSessionSummary> {
        if (session == null) {
            api.revokeOthers()
            // Only this device's row survives after the others are revoked.
            return { sessions -> sessions.filter(AuthSessionSummary::current) }
        }
        api.revoke(session.id)
        reporter.toast(StringKeys.nativeSettingsSessionsRevoked)
        return { sessions -> sessions.filterNot { it.id == session.id } }
    }

    /**
     * Why a revocation stopped, as text for the dialog: nothing for a cancellation, a generic
     * revoke-failed line for a transport failure, the error's own message otherwise.
     */
    private fun ApiError.refusal(): String? = when {
        isCancellation -> null
        this is ApiError.Transport -> reporter.texts.text(StringKeys.authSessionsRevokeFailed)
        else -> reporter.texts.message(this)
    }
}
