package life.lifeos.feature.callscreen.telegram

/** Camera callbacks of a Telegram call: turn it on or off, switch it, dismiss its notice. */
class TelegramCameraActions(
    val toggle: (Boolean) -> Unit,
    val switch: () -> Unit,
    val dismissNotice: () -> Unit,
)
