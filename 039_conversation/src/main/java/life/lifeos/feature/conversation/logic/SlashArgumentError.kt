package life.lifeos.feature.conversation.logic

/** Why a slash command's arguments were refused, as text for the composer's failure line. */
data class SlashArgumentError(val text: String)
