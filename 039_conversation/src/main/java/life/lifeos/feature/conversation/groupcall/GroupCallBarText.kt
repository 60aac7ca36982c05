/*
 * Maps bar state to text: title and action return StringKeys entries for the caller to resolve,
 * while count, faces and elapsed return finished strings. The caller passes in the Localizer, so
 * this object holds no state.
 */
package life.lifeos.feature.conversation.groupcall

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

internal object GroupCallBarText {

    fun title(media: CallMedia) =
        if (media == CallMedia.Video) {
            StringKeys.conversationGroupCallBarVideo
        } else {
            StringKeys.conversationGroupCallBarAudio
        }

    /**
     * The compact flag picks the short label for each action; every action has both a short and a
     * long key.
     */
    fun action(action: BarAction, compact: Boolean) =
        when (action) {
            BarAction.Join ->
                if (compact) StringKeys.conversationGroupCallBarJoinShort
                else StringKeys.conversationGroupCallBarJoin

            BarAction.Return ->
                if (compact) StringKeys.conversationGroupCallBarReturnShort
                else StringKeys.conversationGroupCallBarReturn

            BarAction.MoveHere ->
                if (compact) StringKeys.conversationGroupCallBarMoveHereShort
                else StringKeys.conversationGroupCallBarMoveHere
        }

    fun count(bar: GroupCallBar, localizer: Localizer): String =
        localizer.text(
            StringKeys.conversationGroupCallParticipants,
            mapOf("count" to bar.count),
        )

    /**
     * Joins the names of all participants, not only the three kept in bar.faces, so a long call
     * lists everyone.
     */
    fun faces(bar: GroupCallBar, localizer: Localizer): String =
        localizer.text(
            StringKeys.conversationGroupCallBarFaces,
            mapOf("names" to bar.participants.joinToString(", ") { it.name }),
        )

    /**
     * A null input, such as a call whose start time did not parse, stays null and does not become
     * a clock string.
     */
    fun elapsed(seconds: Int?): String? = seconds?.let(DurationFormat::clock)
}
