package life.lifeos.feature.conversation.message

import life.lifeos.core.contracts.MessageReader

// The load state of a message's reader list.
internal sealed interface ReadersPhase {
    data object Loading : ReadersPhase
    data object Hidden : ReadersPhase
    data object Failed : ReadersPhase
    /**
     * Loaded may hold an empty list, which is distinct from Hidden and Failed.
     */
    data class Loaded(val readers: List<MessageReader>) : ReadersPhase
}
