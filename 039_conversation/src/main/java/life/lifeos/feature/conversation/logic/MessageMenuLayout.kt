package life.lifeos.feature.conversation.logic

/** The message menu's quick actions, row actions and reacts flag. */
data class MessageMenuLayout(
    val quick: List<MessageAction>,
    val rows: List<MessageAction>,
    val reacts: Boolean,
)
