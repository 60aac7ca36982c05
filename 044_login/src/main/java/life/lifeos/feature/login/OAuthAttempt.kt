package life.lifeos.feature.login

import java.time.Instant
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.session.PKCE

/**
 * An OAuth sign-in in flight, with its [PKCE] data and start time.
 */
data class OAuthAttempt(
    val provider: OAuthProvider,
    val pkce: PKCE,
    val startedAt: Instant,
) {
    // Leaves pkce out of the string form, keeping it out of logs.
    override fun toString(): String = "OAuthAttempt(provider=${provider.raw}, startedAt=$startedAt)"
}
