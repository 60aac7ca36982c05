package life.lifeos.core.callmedia

/**
 * One selectable device dimension.
 */
data class CallDeviceMenu(
    val kind: CallDeviceKind,
    val devices: List<CallDevice>,
    val selected: CallDevice?,
    val live: Boolean = true,
    val selectable: Boolean = true,
)
