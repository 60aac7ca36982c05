/*
 * Carries out one button press by dispatching each step, in list order, to host callbacks, the
 * open-URL lambda or the tree's local state. Steps before the first run step have already changed
 * the state by the time the session reads it. Steps returned by the session go back through press
 * with the same node, scope and request id, so one press can span several rounds.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiActionOpenUrl
import life.lifeos.core.contracts.UiActionReset
import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiActionSet
import life.lifeos.core.contracts.UiActionToAssistant

/**
 * The press protocol: one ordered step list, performed in turn. A [UiActionRun] hands the
 * remaining steps to the scope's live session and resumes with whatever steps it returns;
 * without a live session the press stops there.
 */
internal object UiTreeSteps {
    fun press(
        steps: List<UiAction>,
        node: String,
        scope: UiScope,
        open: (String) -> Unit,
        requestId: String? = null,
    ) {
        for ((index, step) in steps.withIndex()) {
            if (step is UiActionRun) {
                val live = scope.live ?: return
                // The run step itself stays at the head of what is handed over, e.g. steps [set,
                // run, reset] at index 1 give [run, reset].
                val waiting = steps.drop(index)
                live.launch {
                    val rest = live.run(waiting, scope.state, requestId)
                    // A null or empty reply ends the press.
                    if (!rest.isNullOrEmpty()) {
                        press(rest, node, scope, open, requestId)
                    }
                }
                // Returning here keeps the steps after the run step from also being performed
                // locally.
                return
            }
            perform(step, node, scope, open)
        }
    }

    private fun perform(
        step: UiAction,
        node: String,
        scope: UiScope,
        open: (String) -> Unit,
    ) {
        when (step) {
            is UiActionToAssistant ->
                scope.host.press.toAssistant(
                    node,
                    step.message,
                    scope.state.snapshot().takeIf { scope.tree.stateful },
                )
            is UiActionOpenUrl -> open(step.url)
            is UiActionCustom -> scope.host.press.custom(node, step, scope.state.snapshot())
            is UiActionSet -> UiTreeBindings.value(step.value)?.let { scope.state.put(step.target, it) }
            is UiActionReset -> scope.state.reset(step.targets)
            // An unknown action counts as share-location only when UiShareLocation.matches accepts
            // it; any other unknown step does nothing.
            UiAction.ShareLocation, is UiAction.Unknown -> {
                if (step == UiAction.ShareLocation || UiShareLocation.matches(step)) {
                    scope.host.press.shareLocation(node)
                }
            }
            // Run steps are handled in press.
            is UiActionRun -> Unit
        }
    }
}
