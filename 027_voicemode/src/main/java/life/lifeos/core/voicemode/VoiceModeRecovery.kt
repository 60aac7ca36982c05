package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.contracts.VoiceSessionState
import life.lifeos.core.network.ApiError

private const val BACKGROUND = "background"
private const val REJOIN_FAILED = "rejoin_failed"
private const val REJOIN_TIMEOUT = "rejoin_timeout"
private const val RECONNECT_STALLED = "RECONNECT_STALLED"
private val RECONNECT_LIMIT = 10.seconds
private const val RECOVERY_ATTEMPTS = 30
private val RECOVERY_STEP = 1.seconds
private val RECOVERY_WINDOW = 30.seconds

/**
 * Marks the session as reconnecting. If it is still reconnecting on the same room after
 * [RECONNECT_LIMIT], with no recovery running, the stall is handled as a disconnect.
 */
internal fun VoiceModeCenter.reconnecting(opened: AgentVoiceSession, sessionId: String) {
    update { it.copy(reconnecting = true) }
    // Only one stall timer runs at a time, so repeated reconnecting calls do not push the limit
    // back.
    if (stalled?.isActive == true) return
    stalled =
        runtime.scope.launch {
            delay(RECONNECT_LIMIT)
            val live = mutable.value as? VoiceModeState.Live ?: return@launch
            // The timer only acts if the same room is still in place, it is still reconnecting,
            // and no recovery has claimed the loss.
            if (room === opened && live.reconnecting && recovering == null) {
                logger.warning("voice_mode_reconnect_stalled", mapOf("session" to sessionId))
                // Cleared before disconnecting so a later reconnect can arm a fresh timer.
                stalled = null
                disconnected(sessionId, RECONNECT_STALLED)
            }
        }
}

/**
 * The room dropped. Decides what to do from the reason the room reports: a media failure, an
 * orderly server close, or a network loss that is worth recovering from.
 */
internal suspend fun VoiceModeCenter.disconnected(sessionId: String, reason: String) {
    when (VoiceRoomEnd.of(reason)) {
        VoiceRoomEnd.MediaFailed -> mediaFailed(sessionId, "room_media_failure")
        VoiceRoomEnd.ClosedByServer -> remoteEnded(sessionId, reason)
        VoiceRoomEnd.Network -> recover(sessionId, reason)
    }
}

/**
 * Tries to get a lost session back within [RECOVERY_WINDOW]. Without media, or in the background,
 * it gives up straight away.
 */
private suspend fun VoiceModeCenter.recover(sessionId: String, reason: String) {
    val live = mutable.value as? VoiceModeState.Live ?: return
    // Only one recovery runs per loss; a second drop while recovering is ignored.
    if (recovering != null) return
    val media = media
    // Nothing to rejoin with yet.
    if (media == null) {
        // In the background the cause is BACKGROUND even without media, so the loss is classed the
        // same way as a background give-up.
        giveUp(live, known = null, cause = if (foreground) "no_media" else BACKGROUND)
        return
    }
    // Recovery only runs in the foreground.
    if (!foreground) {
        giveUp(live, known = null, cause = BACKGROUND)
        return
    }

    logger.info("voice_mode_recovering", mapOf("session" to sessionId, "reason" to reason))
    // The attempt this recovery belongs to; a give-up elsewhere replaces it.
    val mine = attempt
    // Records whether a rejoin was started, so running out of time can say which way it ended.
    val outage = VoiceOutage()
    recovering = sessionId
    update { it.copy(reconnecting = true) }
    try {
        val recovered =
            withTimeoutOrNull(RECOVERY_WINDOW) {
                window(live, media, mine, outage)
                true
            }
        // The window ran out while this recovery still owns the session.
        if (recovered != true && mine === attempt && recovering == sessionId) {
            // REJOIN_TIMEOUT makes giveUp classify the loss as a failed rejoin rather than a plain
            // expiry.
            val reason = if (outage.rejoining) REJOIN_TIMEOUT else "window_expired"
            giveUp(live, known = null, cause = reason)
        }
    } finally {
        // Clear only while this recovery still owns the loss and claimed it.
        if (mine === attempt && recovering == sessionId) recovering = null
    }
}

/**
 * Polls the server every [RECOVERY_STEP], up to [RECOVERY_ATTEMPTS] times, and rejoins with fresh
 * media as soon as the server still holds the session.
 */
private suspend fun VoiceModeCenter.window(
    live: VoiceModeState.Live,
    media: VoiceSessionMedia,
    mine: VoiceAttempt,
    outage: VoiceOutage,
) {
    // 30 ticks of at least 1 s each take at least 30 s, the whole window, so the timeout usually
    // ends recovery before the loop does.
    repeat(RECOVERY_ATTEMPTS) {
        delay(RECOVERY_STEP)
        // A give-up elsewhere has superseded this recovery.
        if (mine !== attempt) return
        if (!foreground) {
            giveUp(live, known = null, cause = BACKGROUND)
            return
        }

        val sessionId = live.sessionId
        val view = serverView(sessionId)
        // The server call suspends, so ownership is checked again before acting on its answer.
        if (mine !== attempt) return
        val kept =
            when (view) {
                // Server unreachable: try again on the next tick.
                ServerView.Unreachable -> return@repeat

                // The server rejected this session; reconnecting cannot fix that.
                ServerView.Refused -> return giveUp(live, known = null, cause = "session_refused")
                is ServerView.Kept -> view.session
            }

        // The server has ended it.
        if (kept.state == VoiceSessionState.Ended) {
            return giveUp(live, kept, "server_ended")
        }

        val fresh = freshMedia(live, media, mine)
        if (fresh != null) {
            // freshMedia suspends too; recheck before starting a rejoin.
            if (mine !== attempt) return
            outage.rejoining = true
            rejoin(live, fresh, mine)
            return
        }
        // No fresh media yet: try again on the next tick.
    }
    // Every tick passed without a rejoin.
    giveUp(live, known = null, cause = "window_expired")
}

/**
 * Asks the server for the session, telling a transport failure ([ServerView.Unreachable]) apart
 * from any other API error ([ServerView.Refused]). Not retried here; the caller polls again on the
 * next tick.
 */
private suspend fun VoiceModeCenter.serverView(sessionId: String): ServerView =
    try {
        ServerView.Kept(ports.api.session(sessionId))
    } catch (offline: ApiError.Transport) {
        ServerView.Unreachable
    } catch (refused: ApiError) {
        logger.warning(
            "voice_mode_recovery_refused",
            mapOf("session" to sessionId, "code" to (refused.code ?: refused::class.java.simpleName)),
        )
        ServerView.Refused
    }

/**
 * Re-enters the existing session on a new room with the given media, replacing the old room. The
 * old room is closed whatever the outcome.
 */
private suspend fun VoiceModeCenter.rejoin(
    live: VoiceModeState.Live,
    media: VoiceSessionMedia,
    mine: VoiceAttempt,
) {
    if (mine !== attempt) return
    val stale = room
    // Carry the old room's relay state over before it is replaced.
    if (stale != null) relay = relay.withRelay(stale.relayGathered())
    // relayGathered can suspend, so ownership is checked again before the room is replaced.
    if (mine !== attempt) return

    // The old room's signal collector must not outlive it.
    listening?.cancel()
    val fresh = ports.sessions()
    room = fresh
    connecting = fresh
    agents = VoiceAgents()
    // The collector is bound to this room so its signals are not mixed with the old room's.
    listening = runtime.scope.launch { fresh.signals.collect(signalCollector(fresh, live)) }
    serveNavigation(fresh)

    val kept =
        try {
            fresh.connect(media, microphoneWanted())
            true
        } catch (micClosed: VoiceMicrophoneClosed) {
            // The microphone closed during connect: if this attempt still owns the room, close it
            // and rejoin again.
            if (room === fresh && mine === attempt) {
                // Closed off the caller's dispatcher, on the io one.
                withContext(runtime.io) { fresh.close() }
                logger.info("voice_mode_preconnect_rejoining", mapOf("session" to live.sessionId))
                // Each retry builds a new room. The original room is closed only by this call's
                // finally, after the nested rejoin returns.
                rejoin(live, media, mine)
            }
            // Returns without giving up; the nested rejoin has already handled the outcome.
            return
        } catch (cancelled: CancellationException) {
            // Cancellation is not a failed rejoin.
            throw cancelled
        } catch (refused: Exception) {
            logger.warning(
                "voice_mode_rejoin_failed",
                mapOf("session" to live.sessionId, "reason" to refused::class.java.simpleName),
            )
            false
        } finally {
            // Clear only if no later rejoin has taken the connecting slot.
            if (connecting === fresh) connecting = null
            // NonCancellable so the old room still closes when the rejoin is cancelled.
            if (stale != null) withContext(NonCancellable + runtime.io) { stale.close() }
        }
    if (mine !== attempt) return
    if (!kept) {
        giveUp(live, known = null, cause = REJOIN_FAILED)
        return
    }

    this.media = media
    // Released here on success; recover's finally then finds nothing left to clear.
    recovering = null
    // Re-arm the outage latch from the current network state.
    offlineSeen = !networkUp
    update { it.withAgent(agents.view()).copy(reconnecting = false) }
    logger.info("voice_mode_rejoined", mapOf("session" to live.sessionId))
    applyMicrophone()
    sightRejoined(fresh)
}

/**
 * Ends the recovery: works out the loss, starts a new attempt and tears down. If that attempt is
 * still current the loss is concluded; otherwise the server is told the session ended, unless it
 * already gave an end reason. Runs under [NonCancellable] so cancellation cannot skip it.
 */
private suspend fun VoiceModeCenter.giveUp(
    live: VoiceModeState.Live,
    known: VoiceSession?,
    cause: String,
) {
    withContext(NonCancellable) {
        // The first flag marks a background loss; the second marks a rejoin that failed or ran out
        // of time.
        val loss = loss(cause == BACKGROUND, cause == REJOIN_FAILED || cause == REJOIN_TIMEOUT)
        logger.warning(
            "voice_mode_recovery_ended",
            mapOf("session" to live.sessionId, "cause" to cause, "reason" to loss.reason.raw),
        )

        // A new attempt, so work still holding the old one stops.
        val mine = VoiceAttempt()
        attempt = mine
        teardown()
        // teardown suspends; if another give-up replaced the attempt meanwhile, that give-up
        // concludes the loss and this one only reports the end.
        if (mine === attempt) {
            concludeLost(live, known, loss)
            return@withContext
        }
        // Superseded: only tell the server when it has not already ended the session.
        if (known?.endReason == null) {
            deliverEnd(live.sessionId, endRequestReason(loss.reason))
        }
    }
}
