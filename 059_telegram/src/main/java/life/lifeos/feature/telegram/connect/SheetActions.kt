package life.lifeos.feature.telegram.connect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The actions of the Phone sheet, run against its model on the given scope.
 */
class SheetActions(
    val model: PhoneSheetModel,
    private val scope: CoroutineScope,
) {
    /**
     * Runs [action] on the model, starting undispatched on the scope.
     */
    fun run(action: suspend PhoneSheetModel.() -> Unit) {
        // Starting undispatched runs the action at once on the caller's thread up to its first
        // suspension, so early model changes land before run returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { model.action() }
    }
}
