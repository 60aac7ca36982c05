/*
 * Maps each session phase to produced Compose state: true when the phase carries a user, false
 * when its user is null.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.session.SessionPhase

internal class SignedInCollector(
    private val scope: ProduceStateScope<Boolean>,
) : FlowCollector<SessionPhase> {
    override suspend fun emit(value: SessionPhase) {
        scope.value = value.user != null
    }
}
