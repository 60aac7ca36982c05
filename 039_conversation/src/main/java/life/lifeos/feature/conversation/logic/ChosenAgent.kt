package life.lifeos.feature.conversation.logic

/** The agent the user picked for a mention: its id and the name the mention carries. */
data class ChosenAgent(val id: String, val name: String)
