/*
 * Works out, from a message's voice fields alone, whether a reply was spoken, still has a tree, or
 * has nothing left to draw. It also strips the live narration from turns that answer spoken input.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage

/**
 * How voice-mode turns sit in the feed. An agent reply spoken aloud in a voice session keeps no
 * printed text; one left with nothing else to show is hidden.
 */
object VoiceModeFeed {
    /** A reply whose text was spoken aloud in a voice session. */
    fun textSpoken(message: RoomMessage): Boolean = message.voiceModeReply != null

    /** A spoken reply that still draws its answer tree. */
    fun spokenTree(message: RoomMessage): Boolean =
        textSpoken(message) && message.answerUi?.tree != null

    /** A spoken reply with nothing left to show: no tree, no attachments, no call. */
    fun hidden(message: RoomMessage): Boolean =
        textSpoken(message) && !spokenTree(message) && message.artifacts.isNullOrEmpty() &&
            message.call == null && message.deletedAt == null

    /** The ids of the messages said in a voice session, the user's spoken input. */
    fun spokenIds(messages: List<RoomMessage>): Set<String> =
        messages.filter { it.spokenInput != null }.mapTo(HashSet()) { it.id }

    /** A turn answering a spoken message, without its live narration, which voice mode speaks. */
    fun quietTurn(execution: RoomExecution, spoken: Set<String>): RoomExecution {
        // A turn with no progress has nothing to quiet and is returned as it is.
        val progress = execution.progress ?: return execution
        // Only turns whose messageId is among the spoken ids change; a text that is already empty
        // returns the same instance and skips the copy.
        if (execution.messageId !in spoken || progress.text.isEmpty()) return execution
        // Only the progress text is cleared; the rest of the progress and of the execution is
        // kept.
        return execution.copy(progress = progress.copy(text = ""))
    }
}
