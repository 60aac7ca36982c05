package life.lifeos.feature.login

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.session.IssuedSession
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.PasswordSetupStep
import life.lifeos.feature.login.rules.ProviderRefusal
import life.lifeos.feature.login.rules.SignInMethod
import life.lifeos.feature.login.rules.SignInProgress
import life.lifeos.feature.login.rules.SignInStage

/**
 * The shared login model — the email-first chain with OAuth beside it.
 *
 * Side effects stay here; deciding what the user sees lives in the rules.
 */
class LoginModel internal constructor(
    private val context: LoginContext,
    private val scope: CoroutineScope,
) {
    /**
     * Consent is seeded from the remembered acceptance.
     */
    private val mutableState = MutableStateFlow(LoginState(legalAccepted = context.legalAcceptedBefore))

    val state: StateFlow<LoginState> = mutableState.asStateFlow()

    private val mutableSetup = MutableStateFlow<PasswordSetupModel?>(null)

    val setup: StateFlow<PasswordSetupModel?> = mutableSetup.asStateFlow()

    val countdown = ResendCountdown(scope, context.now)

    private val failure = LoginFailure(context)

    private val steps = LoginSteps(context, mutableState, countdown)

    /** Concurrent provider or credential flows in flight. */
    private var holds = 0

    /** Created only on first use. */
    val providers: ProviderSignIn by lazy {
        ProviderSignIn(oauth = OAuthSignIn(context), model = this, scope = scope)
    }

    /** The catalog the screen reads state keys from. */
    val localizer: Localizer
        get() = context.localizer

    /** Whether there is a step to go back to: an open setup flow or a stage past email. */
    val stepsBack: Boolean
        get() = setup.value != null || state.value.progress.stage != SignInStage.Email

    // --- user input ---------------------------------------------------------------------------------

    fun updateEmail(value: String) = edited { it.copy(email = value) }

    fun updatePassword(value: String) = edited { it.copy(password = value) }

    fun updateCode(value: String) = edit { it.copy(code = value) }

    fun acceptLegal(value: Boolean) {
        // Only acceptance is remembered, and declining does not clear it.
        if (value) context.rememberLegalAccepted()
        // Accepting resets the nudge count, while declining keeps it.
        edit { it.copy(legalAccepted = value, legalNudges = if (value) 0 else it.legalNudges) }
    }

    /** A door was used without consent: count the nudge. */
    fun demandLegal(door: String) {
        context.logger.info("login_legal_required", mapOf("door" to door))
        edit { it.copy(legalNudges = it.legalNudges + 1) }
    }

    // --- flow ---------------------------------------------------------------------------------------

    /** Asks which doors are open, then enters the chain at the first one. */
    suspend fun loadMethods() {
        // Any non-null state returns here, including Failed, so a failed load is not retried by
        // calling this again.
        if (state.value.loadedMethods != null) return
        edit { it.copy(methods = MethodsState.Loading) }
        try {
            val loaded = context.auth.methods()
            edit {
                // The chain's first stage depends on whether password sign-in is offered.
                it.copy(methods = MethodsState.Loaded(loaded), progress = SignInProgress.start(loaded.passwordOffered))
            }
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so a cancelled scope is not recorded as a failed methods
            // load.
            throw cancellation
        } catch (problem: Exception) {
            val failed = ApiError.wrap(problem)
            context.logger.warning("login_methods_failed", mapOf("reason" to failed.logReason))
            // The user sees only the localized text, and the reason goes to the log.
            edit { it.copy(methods = MethodsState.Failed(context.localizer.text(StringKeys.authLoginMethodsFailed))) }
        }
    }

    /** Runs the current step's forward action. */
    suspend fun submit() {
        // The blocked check comes first, so a blocked submit never counts a legal nudge.
        if (state.value.submitBlocked) return
        if (state.value.legalMissing) {
            demandLegal("email")
            return
        }
        // The stage is read at call time, before guarded marks the screen busy.
        exclusively { steps.run(state.value.progress.stage) }
    }

    /** Re-sends the code, only once the countdown has run out. */
    suspend fun resend() {
        // Resend only works at exactly zero seconds left.
        if (countdown.seconds.value != 0) return
        exclusively { steps.sendCode() }
    }

    fun choose(method: SignInMethod) {
        if (!state.value.busy) edited { it.copy(progress = it.progress.choose(method)) }
    }

    /** Rewinds one step, clearing the entered code and password. */
    fun back() {
        if (state.value.busy) return
        // The countdown stops so a rewound chain does not keep timing a code resend.
        edited { it.copy(code = "", password = "", progress = it.progress.back(), resendRefused = null) }
        countdown.stop()
    }

    /**
     * One back rule: an open setup flow steps back inside itself (and closes at its edge), otherwise the
     * chain steps back.
     */
    fun stepBack() {
        if (state.value.busy) return
        val setting = mutableSetup.value
        if (setting == null) {
            back()
            return
        }
        val step = setting.state.value
        if (step.busy) return
        // At Done, the chain signs in with the password. Otherwise the setup flow steps back, and
        // a true result means it was already at its edge, so it closes without signing in.
        if (step.progress.step == PasswordSetupStep.Done) finishSetup(SignInMethod.Password) else if (setting.back()) finishSetup(null)
    }

    // --- password setup ------------------------------------------------------------------------------

    /**
     * Opens the password setup flow for the given purpose, seeded with the entered email. The email is
     * read back from the flow when it hands back.
     */
    fun startSetup(purpose: PasswordPurpose) {
        if (!state.value.legalAccepted) {
            demandLegal("password_reset")
            return
        }
        mutableSetup.value = PasswordSetupModel(context, purpose, state.value.identifier)
    }

    /** Tears the flow down — back to the password form, or into a chain that has been sent forward. */
    fun finishSetup(signInWith: SignInMethod?) {
        val finished = mutableSetup.value
        if (finished != null && signInWith != null) {
            // The email is copied back only when handing on to sign-in. A plain close keeps the
            // chain's own email.
            edit { it.copy(email = finished.state.value.identifier) }
        }
        mutableSetup.value = null
        // The chain moves forward only with a non-empty email to sign in with.
        if (signInWith != null && state.value.identifier.isNotEmpty()) {
            edited { it.copy(progress = it.progress.signIn(signInWith)) }
        }
    }

    /** Adopts an issued session. */
    suspend fun adopt(issued: IssuedSession) = guarded { context.adopt(issued) }

    // --- oauth --------------------------------------------------------------------------------------

    /** Claims the screen for an OAuth handoff. */
    fun beginProvider(provider: OAuthProvider) {
        // This must be matched by exactly one endProvider. An unmatched hold keeps busy true for
        // good.
        holds++
        edit { it.copy(busy = true, errorText = null, providerBusy = provider) }
    }

    fun endProvider() {
        // Busy stays set while a guarded step still holds the screen.
        holds--
        edit { it.copy(busy = holds > 0, providerBusy = null) }
    }

    /** A provider refusal by code, so a known one renders as its key. */
    fun showProviderRefusal(
        code: String,
        provider: OAuthProvider? = null,
    ) {
        val refusal = ProviderRefusal.of(code)
        edit {
            // An unknown code falls back to the generic refusal text.
            it.copy(errorText = refusal.key?.let(context.localizer::text) ?: refusedBy(provider), aliasNotice = refusal.aliasEmail)
        }
    }

    /** The generic refusal text, naming the provider's brand when there is one. */
    private fun refusedBy(provider: OAuthProvider?): String {
        val brand = ProviderRefusal.brand(provider)
        return if (brand != null) {
            context.localizer.text(StringKeys.authOauthFailedWith, mapOf("provider" to brand))
        } else {
            context.localizer.text(StringKeys.authOauthFailed)
        }
    }

    fun showProviderFailure(error: Throwable) {
        val failed = ApiError.wrap(error)
        context.logger.warning("login_provider_failed", mapOf("reason" to failed.logReason, "type" to error.javaClass.simpleName))
        val refusal = ProviderRefusal.of(failed.code)
        // A known refusal key takes precedence over the generic API message.
        edit {
            it.copy(errorText = refusal.key?.let(context.localizer::text) ?: context.localizer.message(failed), aliasNotice = refusal.aliasEmail)
        }
    }

    fun dismissAliasNotice() = edit { it.copy(aliasNotice = false) }

    // --- internals ----------------------------------------------------------------------------------

    /** Runs only when nothing is in flight. */
    private suspend fun exclusively(work: suspend () -> Unit) {
        if (state.value.busy) return
        guarded(work)
    }

    /** Holds the screen busy while the work runs and shows a failure as the error. */
    private suspend fun guarded(work: suspend () -> Unit) {
        // Every increment is paired with the decrement in finally, so busy stays true until the
        // last overlapping flow ends. For example, a provider hold plus a submit gives 2, and
        // ending one leaves 1.
        holds++
        edit { it.copy(busy = true, errorText = null) }
        try {
            work()
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so a cancelled scope stops the work instead of showing up
            // as a login error.
            throw cancellation
        } catch (problem: Exception) {
            val message = failure.explain(problem, state.value.progress.stage)
            edit { it.copy(errorText = message) }
        } finally {
            holds--
            edit { it.copy(busy = holds > 0) }
        }
    }

    /**
     * User edits clear any shown error. The code field uses edit, so an error stays while the code
     * is typed.
     */
    private fun edited(change: (LoginState) -> LoginState) = edit { change(it).copy(errorText = null) }

    private fun edit(change: (LoginState) -> LoginState) = mutableState.update(change)
}
