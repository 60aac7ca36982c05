package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionToAssistant

/**
 * Decides when a view earns a haptic.
 */
object UiTreeHaptics {

    /** A stateful flow earns a haptic when any of its steps goes to the assistant. */
    fun applies(steps: List<UiAction>, stateful: Boolean): Boolean =
        stateful && steps.any { it is UiActionToAssistant }

    /** Rings only on arriving at `Done`: true when [line] is `Done` and [earlier] was not. */
    fun cheers(line: UiLiveLine, earlier: UiLiveLine): Boolean =
        line == UiLiveLine.Done && earlier != UiLiveLine.Done
}
