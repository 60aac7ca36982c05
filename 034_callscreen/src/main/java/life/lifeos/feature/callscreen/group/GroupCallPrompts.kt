package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Which of the call's confirmation sheets are open.
 */
@Stable
class GroupCallPrompts {
    /**
     * The flags are independent, so several sheets can be open together; open stays true while any
     * one is set.
     */
    var confirmingEnd by mutableStateOf(false)
    var choosingRoute by mutableStateOf(false)
    var choosingDevices by mutableStateOf(false)
    var moreOpen by mutableStateOf(false)

    /** Whether any sheet is showing. */
    val open: Boolean
        get() = confirmingEnd || choosingRoute || choosingDevices || moreOpen
}
