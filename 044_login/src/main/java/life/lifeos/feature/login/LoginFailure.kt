package life.lifeos.feature.login

import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.session.SessionFailure
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.ProviderRefusal
import life.lifeos.feature.login.rules.SignInStage

/**
 * Turns a failed sign-in step into the text shown to the user.
 */
class LoginFailure(private val context: LoginContext) {

    /**
     * The user-facing text for a failure. The failure is logged; a provider refusal
     * with its own string wins over the generic API error message.
     */
    fun explain(error: Exception, stage: SignInStage): String = with(context) {
        // Session failures are matched before the else branch, so they never go through
        // ApiError.wrap and always get their fixed text.
        when (error) {
            is SessionFailure.RefreshCookieMissing -> {
                // Unlike the other two branches, this log carries no stage.
                logger.error("login_refresh_cookie_missing")
                localizer.text(StringKeys.authSessionCheckFailed)
            }
            is SessionFailure.CredentialStorage -> {
                logger.error("login_credential_not_persisted", mapOf("stage" to stage.name))
                localizer.text(StringKeys.nativeLoginCredentialNotSaved)
            }
            else -> {
                val failure = ApiError.wrap(error)
                logger.warning(
                    "login_step_failed",
                    mapOf("stage" to stage.name, "reason" to failure.logReason),
                )
                // A refusal code with its own key wins; a null key falls back to the generic
                // message for the wrapped error.
                ProviderRefusal.of(failure.code).key?.let { localizer.text(it) }
                    ?: localizer.message(failure)
            }
        }
    }
}
