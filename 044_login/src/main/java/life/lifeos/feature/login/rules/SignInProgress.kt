package life.lifeos.feature.login.rules

import life.lifeos.core.strings.StringKeys

/** Where the user is in the sign-in/sign-up flow: which method applies once an account is identified. */
data class SignInProgress(
    val method: SignInMethod,
    val stage: SignInStage = SignInStage.Email,
    /** Whether the code for [method] has been sent and is awaiting entry. */
    val sent: Boolean = false,
    /** Whether the entered email turned out to be unused, i.e. the code is signing this person up. */
    val newAccount: Boolean = false,
) {
    /** The code has been sent and now needs entering. */
    val awaitingCode: Boolean get() = method == SignInMethod.Code && sent

    /** Sending the code is the pending step, not checking anything. */
    val requestsCode: Boolean get() = stage == SignInStage.SignIn && method == SignInMethod.Code && !sent

    /** A password sign-in to an existing account offers recovery; a code that signs someone up does not. */
    val offersPasswordReset: Boolean get() = stage == SignInStage.SignIn && method == SignInMethod.Password && !newAccount

    /** The string key for what the button that advances this step reads. */
    val submitKey get() = when (stage) {
        SignInStage.Email -> StringKeys.authLoginProceed
        SignInStage.SignIn -> when {
            // Checked before newAccount, so a sign-up reads as requesting the code until it is
            // sent, and only then as continuing.
            requestsCode -> StringKeys.authOtpRequestSubmit
            newAccount -> StringKeys.authSignupContinue
            else -> StringKeys.authLoginSubmit
        }
    }

    /** Whether the current step's input is still incomplete, so it cannot be submitted. */
    fun submitBlocked(email: String, password: String, code: String): Boolean = when (stage) {
        SignInStage.Email -> email.isBlank()
        // An entered code needs at least 6 characters. An unsent code needs no input, so
        // requesting one is never blocked. Password uses isEmpty, so spaces alone count as input,
        // unlike the blank check on email.
        SignInStage.SignIn -> if (awaitingCode) code.length < 6 else method == SignInMethod.Password && password.isEmpty()
    }

    /**
     * Advance past the email lookup: an existing account moves on to sign in with the current method,
     * an unknown email signs up by code.
     */
    fun lookedUp(existing: Boolean): SignInProgress = if (existing) {
        // Keeps the method chosen before the lookup and clears a sign-up flag left by an earlier
        // lookup.
        copy(stage = SignInStage.SignIn, newAccount = false)
    } else {
        // The code method is forced with nothing sent, and only then marked as a new account.
        signIn(SignInMethod.Code).copy(newAccount = true)
    }

    /** Move into the sign-in stage with [with] selected and nothing sent yet. */
    fun signIn(with: SignInMethod): SignInProgress = copy(method = with, stage = SignInStage.SignIn, sent = false)

    /** Switch the selected method to [next]; everything else is kept. */
    fun choose(next: SignInMethod): SignInProgress = copy(method = next)

    /** Mark the code for the current [method] sent. */
    fun codeSent(): SignInProgress = copy(sent = true)

    /** Back from a sent code or a chosen method to identifying the email. */
    fun back(): SignInProgress = copy(stage = SignInStage.Email, sent = false, newAccount = false)

    companion object {
        /** Identification always comes first. */
        fun start(passwordAvailable: Boolean): SignInProgress =
            SignInProgress(if (passwordAvailable) SignInMethod.Password else SignInMethod.Code)
    }
}
