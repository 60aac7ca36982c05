package life.lifeos.feature.telegramchat.logic

/** How far a delete reaches. */
enum class DeleteReach { Oneself, Everyone, Choice }
