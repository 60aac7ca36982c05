package life.lifeos.feature.login

import life.lifeos.feature.login.rules.SignInMethod

/**
 * The password enrollment host used from within sign-in. Each exit finishes the
 * setup step: cancelling with no method, skipping with the code method, and
 * finishing with the password method.
 */
class LoginSetupHost(private val model: LoginModel) : PasswordSetupHost {

    /**
     * Marks enrollment as running within sign-in rather than on its own.
     */
    override val insideLogin = true

    /**
     * Null records that no method was chosen.
     */
    override fun cancel() = model.finishSetup(null)
    override fun skip() = model.finishSetup(SignInMethod.Code)
    override fun finish() = model.finishSetup(SignInMethod.Password)
}
