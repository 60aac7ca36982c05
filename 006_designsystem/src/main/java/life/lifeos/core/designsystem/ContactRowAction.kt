package life.lifeos.core.designsystem

/**
 * Inline-CTA строки контакта: [title], [testId], признак загрузки [busy],
 * доступность [enabled] и обработчик нажатия [onClick].
 */
class ContactRowAction(
    val title: String,
    val testId: String,
    val busy: Boolean = false,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
