package life.lifeos.feature.telegramadmin.model

import life.lifeos.feature.telegramadmin.logic.ChatEditDraft

/** The draft, save progress and missing-name flag for chat editing. */
data class ChatEditState(
    val draft: ChatEditDraft? = null,
    val busy: Boolean = false,
    val nameRequired: Boolean = false,
)
