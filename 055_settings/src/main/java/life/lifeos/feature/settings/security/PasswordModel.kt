package life.lifeos.feature.settings.security

import life.lifeos.core.contracts.ChangePassword
import life.lifeos.core.format.PasswordRule
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.afterFailure
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.featurekit.screens.restarted
import life.lifeos.core.format.PasswordChangeCheck
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Builds a password change; the new password and its confirmation are
 * normalized, the current password is passed as typed.
 */
public fun passwordChange(
    current: String,
    new: String,
    confirmation: String,
): ChangePassword = ChangePassword(
    PasswordRule.normalized(confirmation),
    current,
    PasswordRule.normalized(new),
)

/**
 * The password subsection's loading, field, queued-change, and submit state.
 *
 * The platform works only with [state] and the commands plus the two
 * overrideable hooks ([unsent] count, [signOut]).
 */
class PasswordModel(
    private val api: AccountApi,
    private val reporter: SettingsReporter,
    private val unsent: suspend () -> Int = { 0 },
    private val signOut: suspend () -> Unit,
) {
    private val mutableState = MutableStateFlow(State())

    /** The observable state of this model. */
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val hasPassword: ScreenState<Boolean> = ScreenState.Loading,
        val current: String = "",
        val new: String = "",
        val confirmation: String = "",
        val busy: Boolean = false,
        val failure: String? = null,
        /** Bumped per failed submit. */
        val rejections: Int = 0,
        /** Number of queued changes, set while the question about them is pending. */
        val unsentQuestion: Int? = null,
    ) {
        // Recomputed on every read from the three current fields. Nothing is cached.
        val check: PasswordChangeCheck
            get() = PasswordRule.check(current, new, confirmation)

        // The default dump would print the password text in plaintext.
        override fun toString(): String =
            "State(busy=$busy, currentLength=${current.length}, " +
                "newLength=${new.length}, confirmationLength=${confirmation.length}, " +
                "rejections=$rejections)"
    }

    /** Applies [change] to the state, typically to edit the fields. */
    fun edit(change: (State) -> State) = mutableState.update(change)

    /** Load the credential capability unless it is already loaded. */
    suspend fun loadIfNeeded() {
        // A loaded capability is never refetched here. Call load to force a refresh.
        if (!state.value.hasPassword.isLoaded()) load()
    }

    /** Load whether the account has a password. */
    suspend fun load() {
        mutableState.update { it.copy(hasPassword = it.hasPassword.restarted()) }
        val result: Result<SelfAccountIdentity> = try {
            Result.success(api.identity())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        result
            .onSuccess { identity -> mutableState.update {
                it.copy(hasPassword = ScreenState.Loaded(identity.hasPassword))
            } }
            .onFailure { error ->
                mutableState.update {
                    it.copy(
                        hasPassword = it.hasPassword.afterFailure(
                            reporter.failed("password_identity_failed", error),
                        ),
                    )
                }
            }
    }

    /** Begin the change flow — the queued-changes question first when needed. */
    suspend fun submit() {
        // A not-ready form or a request already in flight makes this a no-op. Busy is claimed in the
        // same step, so a second tap while the unsent count is looked up does not send twice.
        var claimed = false
        mutableState.update { s ->
            claimed = s.check.ready && !s.busy
            if (claimed) s.copy(busy = true) else s
        }
        if (!claimed) return
        // Only a positive count raises the question. Zero or a negative count goes straight to the
        // change.
        val queued = try {
            unsent()
        } catch (e: Throwable) {
            mutableState.update { it.copy(busy = false) }
            throw e
        }
        if (queued > 0) {
            mutableState.update { it.copy(unsentQuestion = queued, busy = false) }
            return
        }
        change()
    }

    /** Dismiss the queued-changes question and go on with the change. */
    suspend fun confirmUnsent() {
        mutableState.update { it.copy(unsentQuestion = null) }
        // The fields may have been edited while the question was open, so readiness and busy are
        // checked again before changing.
        if (state.value.check.ready && !state.value.busy) change()
    }

    /** Dismiss the queued-changes question without changing the password. */
    fun cancelUnsent() = mutableState.update { it.copy(unsentQuestion = null) }

    // Fields are read once before busy is set, so edits made during delivery do not change the
    // request that is sent.
    private suspend fun change() {
        val current = state.value
        mutableState.update { it.copy(busy = true, failure = null) }
        val passwordChange = passwordChange(current.current, current.new, current.confirmation)
        // Delivery and its follow-up run uncancellable, so a cancelled caller
        // cannot skip them once the request has been sent.
        withContext(NonCancellable) {
            try {
                val result: Result<Unit> = try {
                    api.changePassword(passwordChange)
                    Result.success(Unit)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                result
                    .onSuccess {
                        // Records only the fact, never the new credential.
                        reporter.note("password_changed")
                        reporter.toast(StringKeys.authPasswordSavedHint)
                        // Sign-out only follows a successful change. It runs last, after the note
                        // and toast.
                        signOut()
                    }
                    .onFailure { error ->
                        val text = reporter.texts.message(reporter.failed("password_change_failed", error))
                        mutableState.update {
                            it.copy(
                                failure = text,
                                rejections = it.rejections + 1,
                            )
                        }
                    }
            } finally {
                // Busy is cleared even if the reporter or signOut throws, so the form cannot stay
                // locked.
                mutableState.update { it.copy(busy = false) }
            }
        }
    }
}
