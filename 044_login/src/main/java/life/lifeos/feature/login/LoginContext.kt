/*
 * Defines what the login feature needs from its host: the auth API, strings, logging, a flow of
 * redirect URIs, OAuth attempts, a clock and time zone, stored legal consent, and adopting an
 * issued session.
 */
package life.lifeos.feature.login

import java.net.URI
import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.observability.Logger
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.IssuedSession
import life.lifeos.core.strings.Localizer

interface LoginContext {
    val auth: AuthApi
    val localizer: Localizer
    val logger: Logger
    val redirects: Flow<URI>
    val attempts: OAuthAttempts
    val now: () -> Instant
    val zone: ZoneId
    val legalAcceptedBefore: Boolean

    fun rememberLegalAccepted()
    suspend fun adopt(issued: IssuedSession)
    fun heldRedirect(): URI?
}
