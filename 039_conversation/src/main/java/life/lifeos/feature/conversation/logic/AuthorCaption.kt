package life.lifeos.feature.conversation.logic

/**
 * Подпись автора: [name] — отображаемое имя участника; [label] — необязательная
 * короткая плашка рядом с именем.
 */
data class AuthorCaption(
    val name: String,
    val label: String? = null,
)
