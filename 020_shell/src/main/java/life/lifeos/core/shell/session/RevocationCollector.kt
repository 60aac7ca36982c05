/*
 * Hands each Unit revocation signal to the session service's server-revocation handling.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.FlowCollector

internal class RevocationCollector(private val sessionSteps: AppSessionSteps) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        sessionSteps.services.session.handleServerRevocation()
    }
}
