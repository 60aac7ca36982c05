package life.lifeos.feature.roomlist.create

import life.lifeos.core.sync.PersonChoice

/** The callbacks of the new-chat surface, bundled together. */
class NewChatCalls(
    val onQuery: (String) -> Unit,
    val onAction: (NewChatAction) -> Unit,
    val onPerson: (PersonChoice) -> Unit,
    val onRetry: () -> Unit,
)
