package life.lifeos.feature.settings.overview

import life.lifeos.core.navigation.Route

/** Callbacks for the account section of the settings overview. */
class AccountActions(
    /** Navigates to an account-section route. */
    val open: (Route) -> Unit,
    /** Retries loading the administration access. */
    val retryAccess: () -> Unit,
    /** Signed-in account e-mail, if known. */
    val email: String? = null,
)
