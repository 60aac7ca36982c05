package life.lifeos.feature.telegram.search

/** Outcome of opening a search result: the chat to go to, or a failure text. */
internal sealed interface Opened {
    /**
     * The success case: the peer string names the chat to navigate to.
     */
    data class Chat(val peer: String) : Opened
    data class Failed(val text: String) : Opened
}
