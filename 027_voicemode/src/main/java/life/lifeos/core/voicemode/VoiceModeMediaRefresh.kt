package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.network.ApiError

private const val SESSION_ENDED = "voice_session_ended"

/**
 * Asks the server for fresh media for the live session by repeating its start request.
 *
 * @return the fresh media when the server answers for the same session, [saved] when
 *   there is no request to repeat or the server refused or answered for another session,
 *   and `null` when the session ended or the server could not be reached.
 */
internal suspend fun VoiceModeCenter.freshMedia(
    live: VoiceModeState.Live,
    saved: VoiceSessionMedia,
    mine: VoiceAttempt,
): VoiceSessionMedia? {
    val request = mine.request ?: run {
        logger.warning("voice_mode_media_refresh_skipped", mapOf("session" to live.sessionId))
        return saved
    }
    // ApiError.Transport must be caught before ApiError, or an unreachable server would be logged
    // as a refusal and return saved media instead of null.
    val started = try {
        ports.api.start(live.roomId, request)
    } catch (refused: ApiError.Transport) {
        return null
    } catch (refused: ApiError) {
        if (refused.code == SESSION_ENDED) return null
        // A refusal without a code is logged by its error class name.
        refreshRefused(live, refused.code ?: refused::class.java.simpleName)
        return saved
    }
    // An answer for another session keeps the saved media for this one.
    if (started.session.id != live.sessionId) {
        refreshRefused(live, "other_session")
        return saved
    }
    val media = started.media
    logger.info(
        "voice_mode_media_refreshed",
        mapOf(
            "session" to live.sessionId,
            "turn" to media.iceServers.orEmpty().size.toString(),
            "relayOnly" to (media.relayOnly == true).toString(),
        ),
    )
    return media
}

private fun VoiceModeCenter.refreshRefused(live: VoiceModeState.Live, code: String) {
    logger.warning("voice_mode_media_refresh_refused", mapOf("session" to live.sessionId, "code" to code))
}
