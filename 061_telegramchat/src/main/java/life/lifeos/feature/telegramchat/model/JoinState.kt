package life.lifeos.feature.telegramchat.model

/**
 * Whether joining the shown conversation is offered, and whether a join is in
 * flight.
 */
internal data class JoinState(
    val offered: Boolean = false,
    val busy: Boolean = false,
)
