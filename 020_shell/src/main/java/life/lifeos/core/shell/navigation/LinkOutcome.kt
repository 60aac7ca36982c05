package life.lifeos.core.shell.navigation

import life.lifeos.core.navigation.Route

/**
 * What became of an incoming deep link.
 *
 * [Missing] is data, not an exception: it keeps the address of a link that no screen answers to.
 */
sealed interface LinkOutcome {
    /** A link this app does not open. */
    data object Unhandled : LinkOutcome

    /** An OAuth return that no waiting sign-in flow took. */
    data object OAuthCallbackHeld : LinkOutcome

    /** An OAuth return delivered to the sign-in flow waiting for it. */
    data object OAuthCallback : LinkOutcome

    /** A valid connector return that was claimed. */
    data object ConnectorReturned : LinkOutcome

    /** A valid connector return that nobody claimed. */
    data object ConnectorReturnUnclaimed : LinkOutcome

    /** A connector return that was rejected, with the reason. */
    data class ConnectorReturnDropped(val reason: String) : LinkOutcome

    /** Navigation reached the screen. */
    data class Opened(val route: Route) : LinkOutcome

    /** An owned link that no screen answers to. The address survives, to be shown. */
    data class Missing(val address: String) : LinkOutcome
}
