package life.lifeos.core.realtime

/** A token refresh result: a connection token, an unauthorized session, or another failure. */
sealed interface TokenOutcome {
    data class Token(val token: String) : TokenOutcome
    /**
     * Carries no reason; TokenRelay turns it into UnauthorizedException.
     */
    data object Unauthorized : TokenOutcome
    data class Failure(val reason: String) : TokenOutcome
}
