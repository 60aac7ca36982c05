package life.lifeos.core.featurekit.telegramgroups

/** One owned agent the connect dialog offers. */
data class ChoiceAgent(val id: String, val name: String)
