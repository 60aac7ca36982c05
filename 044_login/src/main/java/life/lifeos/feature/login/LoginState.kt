package life.lifeos.feature.login

import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.feature.login.rules.SignInProgress
import life.lifeos.feature.login.rules.SignInStage

/**
 * Everything the sign-in screen renders.
 *
 * `progress` is which step is on screen; `busy` is whether a network call is in flight.
 */
data class LoginState(
    val email: String = "",
    val code: String = "",
    val password: String = "",
    val methods: MethodsState = MethodsState.Loading,
    val progress: SignInProgress = SignInProgress.start(false),
    val busy: Boolean = false,
    val errorText: String? = null,
    val resendRefused: String? = null,
    val aliasNotice: Boolean = false,
    /** The provider whose sign-in is in flight. */
    val providerBusy: OAuthProvider? = null,
    /** Whether the legal terms are accepted. */
    val legalAccepted: Boolean = false,
    /** How often the user has been nudged to accept the legal terms. */
    val legalNudges: Int = 0,
) {
    /** The trimmed email. */
    val identifier: String get() = email.trim()

    /**
     * Null for every MethodsState other than Loaded, including Loading.
     */
    val loadedMethods: AuthMethods? get() = (methods as? MethodsState.Loaded)?.methods

    /** The legal terms are not accepted while the email step is on screen. */
    val legalMissing: Boolean get() = progress.stage == SignInStage.Email && !legalAccepted

    /** Provider sign-in stays locked until the legal terms are accepted. */
    val providersLocked: Boolean get() = !legalAccepted

    /** A nudge was given and the legal terms are still not accepted. */
    val legalDemanded: Boolean get() = legalNudges > 0 && !legalAccepted

    /** Submitting is blocked while busy or when the progress rules block it. */
    val submitBlocked: Boolean
        get() = busy || progress.submitBlocked(email, password, code)

    // Only lengths are shown, never the entered values.
    override fun toString(): String =
        "LoginState(stage=${progress.stage}, busy=$busy, " +
            "emailLength=${email.length}, passwordLength=${password.length}, " +
            "codeLength=${code.length}, legalAccepted=$legalAccepted, legalNudges=$legalNudges)"
}
