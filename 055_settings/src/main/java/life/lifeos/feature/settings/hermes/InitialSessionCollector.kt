package life.lifeos.feature.settings.hermes

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import life.lifeos.core.session.SessionPhase

/**
 * Forgets the Hermes session state on every session change after the first emission.
 */
internal class InitialSessionCollector(
    private val initial: Ref.BooleanRef,
    private val model: HermesModel,
    private val onClear: () -> Unit,
) : FlowCollector<Pair<SessionPhase, Long>> {
    override suspend fun emit(value: Pair<SessionPhase, Long>) {
        // Emissions are skipped while initial is true; once it is set false, every later emission
        // forgets the session, even an unchanged pair.
        if (!initial.element) {
            model.forgetSession()
            onClear()
        }
        initial.element = false
    }
}
