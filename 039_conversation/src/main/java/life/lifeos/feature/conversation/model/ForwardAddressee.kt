package life.lifeos.feature.conversation.model

/** Who a forward is sent to, as resolved by [ForwardAddress]. */
sealed interface ForwardAddressee {
    /** A named, non-deleted `Ready` agent — send with a mention of this
     * agent. */
    data class Agent(val id: String) : ForwardAddressee

    /** A plain people message that addresses no agent. */
    data object People : ForwardAddressee

    /** Don't send; [text] tells the user why (the agent isn't ready, or the
     * agent lookup failed). */
    data class Refused(val text: String) : ForwardAddressee
}
