package life.lifeos.core.featurekit

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.contracts.RoomMessageCallOutcome
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import kotlin.math.roundToLong

private const val SECONDS_PER_MINUTE = 60
private const val MINUTES_PER_HOUR = 60

/**
 * The words one call leaves in the timeline, by how it ended, in which direction, and over what.
 *
 * A completed call carries its length; one that did not complete is worded by its outcome and
 * direction, and says nothing about its length.
 */
fun Localizer.callRecord(call: RoomMessageCall, group: Boolean = false): String {
    val video = call.media == CallMedia.Video
    // Group calls are handled before the outcome is checked, so a group call that did not complete
    // shows only its kind and never a missed or declined wording.
    if (group) return groupCallRecord(call, video)
    if (call.outcome == RoomMessageCallOutcome.Completed) {
        return completedRecord(text(kind(video)), call)
    }
    return text(unfinishedRecord(call).of(video))
}

fun Localizer.callRecordTitle(call: RoomMessageCall, group: Boolean = false): String {
    val video = call.media == CallMedia.Video
    if (group) {
        return text(
            if (video) StringKeys.conversationCallRecordGroupVideo
            else StringKeys.conversationCallRecordGroupAudio,
        )
    }
    return if (call.outcome == RoomMessageCallOutcome.Completed) {
        text(kind(video))
    } else {
        text(unfinishedRecord(call).of(video))
    }
}

fun Localizer.callDuration(call: RoomMessageCall): String? =
    if (call.outcome == RoomMessageCallOutcome.Completed) {
        // A missing length counts as zero, so a completed call without one reads as zero seconds.
        spokenDuration(call.durationSeconds ?: 0L)
    } else {
        null
    }

/** Whether this is an incoming one-to-one call that was missed. */
fun Localizer.isMissedCall(call: RoomMessageCall, group: Boolean = false): Boolean =
    !group &&
        call.outcome == RoomMessageCallOutcome.Missed &&
        call.incoming

/**
 * This is reached only for calls that did not complete; any outcome other than Missed is worded as
 * declined or refused, by direction.
 */
private fun unfinishedRecord(call: RoomMessageCall): CallWording = when (call.outcome) {
    RoomMessageCallOutcome.Missed ->
        if (call.incoming) Wordings.missed else Wordings.unanswered
    else ->
        if (call.incoming) Wordings.declined else Wordings.refused
}

private fun kind(video: Boolean) =
    if (video) StringKeys.conversationCallRecordVideo else StringKeys.conversationCallRecordAudio

private fun Localizer.completedRecord(kind: String, call: RoomMessageCall): String =
    text(
        StringKeys.conversationCallRecordCompleted,
        mapOf("kind" to kind, "duration" to spokenDuration(call.durationSeconds ?: 0L)),
    )

private fun Localizer.groupCallRecord(call: RoomMessageCall, video: Boolean): String {
    val kind = text(
        if (video) StringKeys.conversationCallRecordGroupVideo
        else StringKeys.conversationCallRecordGroupAudio,
    )
    return if (call.outcome == RoomMessageCallOutcome.Completed) {
        completedRecord(kind, call)
    } else {
        kind
    }
}

/** Seconds under a minute, rounded minutes under an hour, and hours with the remaining minutes above. */
fun Localizer.spokenDuration(seconds: Long): String {
    if (seconds < SECONDS_PER_MINUTE) {
        return text(StringKeys.conversationCallRecordSeconds, mapOf("count" to seconds))
    }
    // Minutes are rounded, not truncated: 89 s gives 1 minute and 90 s gives 2. So 3570 s rounds
    // to 60 minutes and is told as 1 hour.
    val minutes = (seconds.toDouble() / SECONDS_PER_MINUTE).roundToLong()
    if (minutes < MINUTES_PER_HOUR) {
        return text(StringKeys.conversationCallRecordMinutes, mapOf("count" to minutes))
    }
    // Hours come from the rounded minutes. For example, 3690 s rounds to 62 minutes, which gives 1
    // hour and 2 minutes.
    val hours = minutes / MINUTES_PER_HOUR
    val rest = minutes % MINUTES_PER_HOUR
    return if (rest > 0L) {
        text(StringKeys.conversationCallRecordHoursMinutes, mapOf("hours" to hours, "minutes" to rest))
    } else {
        text(StringKeys.conversationCallRecordHours, mapOf("hours" to hours))
    }
}
