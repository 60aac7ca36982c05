package life.lifeos.feature.login

import life.lifeos.core.featurekit.AppServices

/**
 * [PasswordSetupHost] used when password setup runs outside the login flow:
 * cancelling or skipping navigates back, finishing signs out with the new password.
 */
class EnrollmentSetupHost(
    private val services: AppServices,
) : PasswordSetupHost {

    /**
     * Always false here, marking setup as running outside the login flow.
     */
    override val insideLogin: Boolean get() = false

    /**
     * With no navigator, cancel and skip do nothing.
     */
    override fun cancel() {
        services.navigator?.back()
    }

    override fun skip() {
        services.navigator?.back()
    }

    override fun finish() {
        signOutWithNewPassword(services)
    }
}
