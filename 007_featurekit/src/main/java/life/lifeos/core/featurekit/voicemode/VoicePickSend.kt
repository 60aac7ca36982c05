/*
 * Carries a pick from choice to answer: chosen marks it Uploading, uploads the files in the scope,
 * and answers with the returned ids. A failed upload, a Retry reply or unavailable leaves it
 * Failed, while close answers with no ids. The of factory wires replies and uploads to a
 * VoiceModeCenter and the app services.
 */
package life.lifeos.core.featurekit.voicemode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.observability.Logger
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoicePickPhase
import life.lifeos.core.voicemode.VoicePickReply
import life.lifeos.core.voicemode.limit

/**
 * Uploads the files chosen for a pick the agent asked for and answers the pick, in the given scope
 * rather than in any screen.
 */
internal class VoicePickSend(
    private val replies: VoicePickReplies,
    private val upload: VoicePickUpload,
    private val scope: CoroutineScope,
    private val logger: Logger,
) {
    fun chosen(pick: VoiceModePick, picked: List<IncomingContent>) {
        // An empty choice leaves the pick in its current phase and starts no upload.
        if (picked.isEmpty()) return
        replies.move(pick.id, VoicePickPhase.Uploading)
        scope.launch {
            val ids = try {
                // Files beyond the pick's limit are dropped, so with a limit of 2 and five chosen,
                // only the first two upload.
                upload.upload(pick.roomId, picked.take(pick.limit))
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled scope ends the coroutine, rather than logging a
                // failure and marking the pick failed.
                throw e
            } catch (e: Exception) {
                logger.warning(
                    "voice_mode_pick_upload_failed",
                    mapOf("kind" to pick.kind.raw, "reason" to e.javaClass.simpleName),
                )
                replies.move(pick.id, VoicePickPhase.Failed)
                return@launch
            }
            answered(pick, ids)
        }
    }

    fun close(pick: VoiceModePick) {
        // Closing answers with an empty id list and, unlike chosen, does not move the pick to
        // Uploading first.
        scope.launch { answered(pick, emptyList()) }
    }

    /**
     * There is nothing to pick with or from, so the pick is marked failed.
     */
    fun unavailable(pick: VoiceModePick) {
        logger.warning(
            "voice_mode_pick_unavailable",
            mapOf("kind" to pick.kind.raw),
        )
        replies.move(pick.id, VoicePickPhase.Failed)
    }

    private suspend fun answered(pick: VoiceModePick, ids: List<String>) {
        val outcome = replies.answer(pick.id, ids)
        // A reply asking for a retry leaves the pick in the failed phase.
        if (outcome == VoicePickReply.Retry) {
            replies.move(pick.id, VoicePickPhase.Failed)
        }
    }

    companion object {
        /**
         * Adapts the center's answerPick and movePick to the replies interface, and logs under a
         * voice child logger.
         */
        fun of(center: VoiceModeCenter, services: AppServices): VoicePickSend {
            val replies = object : VoicePickReplies {
                override suspend fun answer(id: String, attachmentIds: List<String>) =
                    center.answerPick(id, attachmentIds)
                override fun move(id: String, phase: VoicePickPhase) = center.movePick(id, phase)
            }
            return VoicePickSend(
                replies = replies,
                upload = VoicePickUploads(services),
                scope = services.mainScope,
                logger = services.logger.child("voice"),
            )
        }
    }
}
