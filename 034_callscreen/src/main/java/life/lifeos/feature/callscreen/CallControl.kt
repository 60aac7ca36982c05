package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.CallButtonItem

/** One button in the control bar. */
class CallControl(
    val item: CallButtonItem,
    /** Text shown with the button, if any. */
    val caption: String?,
    /** Menu belonging to the button, if any. */
    val menu: (@Composable () -> Unit)? = null,
    val onClick: () -> Unit,
) {
    /**
     * Lets a button take only the item and click handler, often as a trailing lambda, with no
     * caption or menu.
     */
    constructor(item: CallButtonItem, onClick: () -> Unit) : this(item, caption = null, menu = null, onClick)
    constructor(item: CallButtonItem, caption: String?, onClick: () -> Unit) : this(item, caption, menu = null, onClick)
}
