/*
 * Ends an authorization attempt with either an issued session or a refusal's error code, with the
 * provider optional.
 */
package life.lifeos.feature.login

import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.session.IssuedSession

/** The result of one authorization attempt. */
sealed interface OAuthOutcome {
    data class SignedIn(val issued: IssuedSession) : OAuthOutcome

    data class Refused(val errorCode: String, val provider: OAuthProvider? = null) : OAuthOutcome
}
