package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.contracts.VoiceModePickAnswer
import life.lifeos.core.contracts.VoiceModePickResult
import life.lifeos.core.contracts.VoiceModePickResultStatus
import life.lifeos.core.contracts.contractJson

// How many attachments the pick accepts.
val VoiceModePick.limit: Int
    get() = max.toInt()

// Moves the pick to [phase], but only while it is still the agent's current pick.
fun VoiceModeCenter.pickMoved(id: String, phase: VoicePickPhase) {
    // A phase change for a pick the agent has since replaced is dropped, so the new pick never
    // inherits the old pick's phase.
    update { live ->
        if (live.agent.pick?.id == id) live.copy(pickPhase = phase) else live
    }
}

// Sends the answer to the agent. Anything short of an accepted, cancelled
// or stale result leaves the pick open for another try.
suspend fun VoiceModeCenter.replyPick(id: String, attachmentIds: List<String>): VoicePickReply {
    val session = room ?: return VoicePickReply.Retry
    val payload = contractJson.encodeToString(
        VoiceModePickAnswer.serializer(),
        VoiceModePickAnswer(attachmentIds, id),
    )
    val status = try {
        contractJson.decodeFromString(
            VoiceModePickResult.serializer(),
            session.call("lifeos.voice.pick", payload),
        ).status
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of being reported as a
        // Retry.
        throw e
    } catch (e: Exception) {
        logger.warning(
            "voice_mode_rpc_failed",
            mapOf("method" to "lifeos.voice.pick", "reason" to e.javaClass.simpleName),
        )
        return VoicePickReply.Retry
    }
    logger.info(
        "voice_mode_pick_answered",
        mapOf("status" to status.raw, "count" to attachmentIds.size.toString()),
    )
    // Cancelled and Stale end the pick just as Sent does. Any other status leaves it open.
    val done = status == VoiceModePickResultStatus.Sent ||
        status == VoiceModePickResultStatus.Cancelled ||
        status == VoiceModePickResultStatus.Stale
    if (!done) return VoicePickReply.Retry
    // The pick is marked answered only after one of those three statuses.
    update { live -> live.copy(pickAnswered = id) }
    return VoicePickReply.Done
}
