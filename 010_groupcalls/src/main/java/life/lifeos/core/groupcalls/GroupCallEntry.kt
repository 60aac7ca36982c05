package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.CallMedia

// Which of the two commands a group call begins with: starting a new call in a room under a
// given id, or joining an existing call by its id.
internal sealed interface GroupCallEntry {
    /**
     * Both commands carry media, so callers can read it without matching on the variant.
     */
    val media: CallMedia

    data class Start(val roomId: String, val callId: String, override val media: CallMedia) : GroupCallEntry
    data class Join(val callId: String, override val media: CallMedia) : GroupCallEntry
}
