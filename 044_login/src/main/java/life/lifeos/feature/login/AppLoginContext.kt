/*
 * Adapts the app's shared services to what the login flow needs: the auth API, strings, a logger,
 * a clock and zone, legal acceptance, session adoption and OAuth redirects. Properties with
 * getters read the services on every access. logger and attempts are made once, when the context
 * is built.
 */
package life.lifeos.feature.login

import java.net.URI
import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.IssuedSession
import life.lifeos.core.strings.Localizer

/** The [LoginContext] the login screens build from the app's services. */
internal class AppLoginContext(private val services: AppServices) : LoginContext {
    override val auth: AuthApi get() = services.auth
    override val localizer: Localizer get() = services.localizer
    override val logger: Logger = services.logger.child("login")

    /**
     * A redirect held because it arrived before anyone waited (the app was started by it) comes
     * first, so a resumed attempt finds it; a new attempt drops it beforehand through [heldRedirect].
     */
    override val redirects: Flow<URI> = flow {
        // The flow is cold, so every collection asks for the held redirect again before following
        // the live stream.
        services.authRedirects.takeHeld()?.let { emit(it) }
        emitAll(services.authRedirects.redirects)
    }

    /** Kept in the platform's secret store, so an attempt outlives a restart of the app. */
    override val attempts = OAuthAttempts(services.secureStore(ATTEMPTS_STORE), logger)
    /**
     * The clock is read on each call, never captured once.
     */
    override val now: () -> Instant = { services.timeEnvironment.now() }
    override val zone: ZoneId get() = services.timeEnvironment.zone
    override val legalAcceptedBefore: Boolean get() = services.legalAcceptance.acceptedBefore

    override fun rememberLegalAccepted() = services.legalAcceptance.remember()

    override suspend fun adopt(issued: IssuedSession) = services.session.adopt(issued)

    override fun heldRedirect(): URI? = services.authRedirects.takeHeld()

    private companion object {
        // The store name picks which secure store holds the attempts, so changing it leaves
        // attempts saved under the old name unread.
        const val ATTEMPTS_STORE = "oauth"
    }
}
