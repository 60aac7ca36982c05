package life.lifeos.desktop.notify

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.strings.Localizer

/**
 * Everything [CallWatch] reads per call transition. [windowFocused] is the window's current focus,
 * read on each transition.
 */
interface CallNoticeSource {
    /**
     * Being a StateFlow, rapid updates can be conflated, so a collector may see only the latest
     * call state.
     */
    val call: StateFlow<ActiveCall?>

    val localizer: Localizer

    /**
     * A function, so focus is read fresh at each transition.
     */
    fun windowFocused(): Boolean
}
