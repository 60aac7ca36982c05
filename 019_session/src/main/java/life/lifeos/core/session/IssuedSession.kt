/*
 * Bundles an issued session with its refresh credential and optional server time.
 */
package life.lifeos.core.session

import java.time.Instant
import life.lifeos.core.contracts.AuthSession

/** A successful issuance. */
data class IssuedSession(
    val session: AuthSession,
    val refreshCredential: String,
    val serverTime: Instant? = null,
) {
    /**
     * Omits the refresh credential.
     */
    override fun toString(): String = "IssuedSession(user=${session.user.id})"
}
