package life.lifeos.core.featurekit.telegram

/** The other copy of the conversation that an action can take with it. */
class RevokeOption(
    val label: String,
    val body: String
)
