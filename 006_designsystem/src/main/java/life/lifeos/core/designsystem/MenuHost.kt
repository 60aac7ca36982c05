package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shows at most one submenu at a time, the newest opener winning.
 */
@Stable
class MenuHost {
    var submenu by mutableStateOf<SubmenuRequest?>(null)
        private set

    /**
     * Give the slot `request`, retiring whatever had it. `previous !== request` lets an item
     * re-assert itself onto its own live slot without hiding its own trigger.
     */
    fun show(request: SubmenuRequest) {
        // Captured before the write, so the request it displaces can still have its trigger
        // hidden.
        val previous = submenu
        submenu = request
        if (previous != null && previous !== request) previous.trigger.hide()
    }

    fun withdraw(request: SubmenuRequest) {
        // Only the current holder clears the slot; a request already replaced by a newer one
        // leaves it alone.
        if (submenu === request) submenu = null
    }

    /**
     * The sheet's own menu. One slot, shared by all sheets.
     */
    var sheet by mutableStateOf<SubmenuRequest?>(null)
        private set

    fun showSheet(request: SubmenuRequest) {
        sheet = request
    }
}
