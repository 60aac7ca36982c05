package life.lifeos.core.telegramcalls

/**
 * Call-scoped video state. [on] is the user's toggle; [paused] is a suspension that keeps the
 * intent. Frames flow only when [on] is set and [paused] is not ([capturing]).
 */
data class TelegramCallCameraState(
    val on: Boolean = false,
    val paused: Boolean = false,
    val notice: TelegramCallCameraNotice? = null
) {
    /**
     * Example: on=true with paused=true keeps the toggle, but capturing is false.
     */
    val capturing: Boolean get() = on && !paused
}
