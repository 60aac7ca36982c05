package life.lifeos.core.telegramcallsmedia

/**
 * @param keepOpen whether the source is declared to be kept open.
 */
data class NtgVideoSlot(
    val kind: NtgSourceKind,
    val width: Int,
    val height: Int,
    val fps: Int,
    val input: String,
    val keepOpen: Boolean,
)
