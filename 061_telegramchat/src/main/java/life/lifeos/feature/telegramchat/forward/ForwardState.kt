package life.lifeos.feature.telegramchat.forward

/** The forward's whole user-visible phase. At most one forward runs. */
data class ForwardState(
    val sending: String? = null,
    val failure: String? = null,
)
