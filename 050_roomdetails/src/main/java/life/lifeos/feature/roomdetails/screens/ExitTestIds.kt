package life.lifeos.feature.roomdetails.screens

/**
 * Метки тестов кнопок подтверждения ухода и отмены.
 */
class ExitTestIds(
    val confirm: String,
    val cancel: String,
)
