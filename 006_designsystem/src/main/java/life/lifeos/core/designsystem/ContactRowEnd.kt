package life.lifeos.core.designsystem

/**
 * Действия справа в строке контакта: CTA [action] и иконка [write];
 * любое из них может отсутствовать (null).
 */
class ContactRowEnd(
    val action: ContactRowAction? = null,
    val write: RowIconAction? = null,
)
