package life.lifeos.feature.login

/**
 * Whatever presents the password setup prompt.
 */
interface PasswordSetupHost {

    /** Whether the prompt is shown inside the login flow. */
    val insideLogin: Boolean

    fun cancel()

    fun skip()

    fun finish()
}
