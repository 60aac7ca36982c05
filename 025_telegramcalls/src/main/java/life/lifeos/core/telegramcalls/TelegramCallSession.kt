package life.lifeos.core.telegramcalls

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramPeer

/**
 * Drives one Telegram call from dialling to ending.
 *
 * Every command is launched on [TelegramCallParts.scope] and runs as a [step]
 * under one lock, so user actions and server updates never interleave.
 */
class TelegramCallSession internal constructor(
    private val parts: TelegramCallParts,
    accountId: String? = null,
) {
    private val state = MutableStateFlow<TelegramCallPhase>(TelegramCallPhase.Preparing)

    val phase: StateFlow<TelegramCallPhase> = state.asStateFlow()

    private val microphoneOff = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = microphoneOff.asStateFlow()

    /** Whether the call UI is minimized. */
    private val shrunk = MutableStateFlow(false)
    val minimized: StateFlow<Boolean> = shrunk.asStateFlow()

    /** The account this call belongs to; set once through [learnAccount] when not known up front. */
    @Volatile
    var accountId: String? = accountId
        private set

    /** Mutated only inside [step]'s lock. */
    private var current: TelegramCall? = null

    /** Whether the running call carries picture — a property of the call, not of the button that started it. */
    @Volatile
    var video: Boolean = false
        private set

    /** Whether the camera will be offered here at all — stable across calls, unlike [phase]. */
    val supportsVideo: Boolean
        get() = parts.media.supportsVideo

    /** Camera control; its callback runs commands on this session. */
    val camera = TelegramCallCamera(parts.media, parts.logger, ::command)

    /** Null until the call connects — only a connected call has a duration to report. */
    private var connectedAtMillis: Long? = null

    /** The id of the server-side call, or null while `requestCall` is in flight. */
    val callId: String? get() = current?.callId

    /** The peer of the call, or the requested peer before the call exists. */
    val peerKey: String? get() = current?.peer ?: requestedPeer

    private val over: Boolean
        get() = state.value is TelegramCallPhase.Ended

    private val linked: Boolean
        get() = link.linked

    /** The peer of an outgoing call is known before the gateway entry exists; an incoming one cannot know it any sooner. */
    private var requestedPeer: String? = null

    /** Raised as soon as [hangup] is called, so a [start] already in flight does not go on with the call. */
    private val hangupAsked = AtomicBoolean(false)
    private val recovery = TelegramCallRecovery(parts)
    private val keys = TelegramCallKeys(parts, recovery)

    /** Owns the media link for this call; its events come back as steps. */
    private val link = TelegramCallLink(
        parts,
        object : TelegramCallLinkEvents {
            override suspend fun connected() = step("linked") { markConnected() }
            override suspend fun failed(reason: String) = step("link_failed") { lose(reason) }
            override suspend fun ended(call: TelegramCall) = step("heartbeat") { apply(call) }

            override suspend fun cameraLost() = step("camera_lost") {
                if (callId != null && !over) markCameraLost()
            }
        },
    )

    /** Armed per phase — ringing times out, connecting fails — always through the actor. */
    private var deadline: Job? = null

    /** A local identifier for this session, known before the server call id. */
    val localId: String = UUID.randomUUID().toString()

    /** @return whether [call] is the outgoing call this session has requested but not yet bound. */
    fun awaits(call: TelegramCall): Boolean =
        current == null && call.direction == TelegramCallDirection.Outgoing &&
            call.peer == requestedPeer && state.value == TelegramCallPhase.Preparing

    /** Places an outgoing call to [peer]. */
    suspend fun start(peer: TelegramPeer.Account, video: Boolean) = command("start") {
        this.video = video
        requestedPeer = peer.key
        val gaHash = parts.media.begin(keys.parameters())
        // Nothing exists on the server yet, so ending locally is enough.
        if (hangupAsked.get()) return@command finish(TelegramCallEnd.Hangup)
        if (video) camera.turnNow(true)

        val placed = recovery.requested(
            peer,
            RequestTelegramCall(
                clientRequestId = parts.ids.next(),
                gaHash = gaHash.toBase64(),
                protocol = parts.protocol,
                video = video,
            ),
        )
        // Bound before anything else, so a discard from here on has a call id to send.
        bind(placed)
        state.value = TelegramCallPhase.Calling
        // Armed before apply, so an Accepted already in placed switches it to the connect
        // deadline.
        armDeadline(RING_MILLIS)
        // The server call exists by now, so a hangup that came in during the request must discard
        // it there.
        if (hangupAsked.get()) return@command discardQuietly(TelegramCallEndReason.Hangup, TelegramCallEnd.Hangup)
        apply(placed)
    }

    /** Moves the session to match a server-side call. */
    private suspend fun apply(call: TelegramCall) {
        when {
            call.state == TelegramCallState.Ended ->
                finish(call.endReason.toEnd(call.direction))

            call.direction == TelegramCallDirection.Outgoing -> advanceOutgoing(call)

            else -> advanceIncoming(call)
        }
    }

    /** Applies a server-side update; a call this session does not hold yet is adopted as incoming. */
    suspend fun onUpdate(call: TelegramCall) = command("update") {
        val bound = current
        // Any call arriving before one is bound is offered as incoming; adoptIncoming ignores
        // outgoing ones.
        if (bound == null) {
            adoptIncoming(call)
            return@command
        }
        // Updates for any other call are ignored.
        if (bound.callId != call.callId) return@command
        current = call
        apply(call)
    }

    /** Answers the ringing incoming call, optionally with the camera on. */
    suspend fun accept(withVideo: Boolean = false) = command("accept") {
        val call = current ?: return@command
        // A missing g_a_hash throws even when no longer ringing, and step turns that into a failed
        // call.
        val gaHash = checkNotNull(call.gAHash) { "incoming call without g_a_hash" }
        if (state.value != TelegramCallPhase.Incoming) return@command

        val gB = parts.media.answer(keys.parameters(), gaHash.fromBase64())
        if (withVideo) camera.turnNow(true)
        // The connect deadline replaces the ring deadline before the key exchange goes out.
        state.value = TelegramCallPhase.Connecting
        armDeadline(CONNECT_MILLIS)
        keys.accept(call, gB)
    }

    /** Ends the call; a still-ringing incoming call is declined. */
    suspend fun hangup() {
        // Set before queueing, because an in-flight start holds the lock and can only see a hangup
        // through this flag.
        hangupAsked.set(true)
        command("hangup") {
            val call = current
            if (call == null) {
                finish(TelegramCallEnd.Hangup)
                return@command
            }
            val declining = call.direction == TelegramCallDirection.Incoming &&
                state.value == TelegramCallPhase.Incoming
            discardQuietly(
                if (declining) TelegramCallEndReason.Declined else TelegramCallEndReason.Hangup,
                TelegramCallEnd.Hangup,
            )
        }
    }

    suspend fun refuseBusy() = command("busy") {
        discardQuietly(TelegramCallEndReason.Busy, TelegramCallEnd.Busy)
    }

    /**
     * Matches the session against the call the server still knows. A missing
     * or different call means this one is gone on the server.
     */
    suspend fun reconcile(live: TelegramCall?) {
        // Checked outside the lock; a matching call is handled as an ordinary update.
        if (live != null && live.callId == callId) {
            onUpdate(live)
            return
        }
        command("reconcile") {
            val known = current ?: return@command
            parts.logger.warning("telegram_call_gone_on_server", mapOf("phase" to phaseName()))
            // A call that was connecting or connected ends as disconnected, otherwise as missed.
            finish(goneEnd(known.direction))
        }
    }

    /** Hands a base64 signalling packet to the link; undecodable data is logged and dropped. */
    fun onSignal(data: String) {
        // A decoding failure drops only this packet; the call goes on.
        val packet = try {
            data.fromBase64()
        } catch (failure: IllegalArgumentException) {
            parts.logger.warning("telegram_call_signal_rejected", mapOf("error" to "undecodable"))
            return
        }
        link.receive(packet)
    }

    suspend fun setMuted(muted: Boolean) = command("mute") {
        // A failed mute is logged and leaves muted unchanged; it does not end the call.
        try {
            parts.media.setMuted(muted)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            parts.logger.warning(
                "telegram_call_mute_failed",
                mapOf("muted" to muted.toString(), "error" to failure.toString()),
            )
            return@command
        }
        microphoneOff.value = muted
        parts.logger.info("telegram_call_muted", mapOf("muted" to muted.toString()))
    }

    /** A ringing or ended call cannot be minimized. */
    fun minimize() {
        val now = state.value
        if (now != TelegramCallPhase.Incoming && now !is TelegramCallPhase.Ended) shrunk.value = true
    }

    fun expand() {
        shrunk.value = false
    }

    fun learnAccount(id: String) {
        // The first account learned is kept; later ids are ignored.
        if (accountId == null) accountId = id
    }

    /** Remembers the call id in the journal the first time a call is bound. */
    private fun bind(call: TelegramCall) {
        // Only the first bind writes to the journal; rebinding with newer updates does not.
        if (current == null) parts.journal.remember(call.callId)
        current = call
    }

    private suspend fun adoptIncoming(call: TelegramCall) {
        // Only a live incoming call is adopted; anything else is ignored.
        if (call.direction != TelegramCallDirection.Incoming) return
        if (call.state == TelegramCallState.Ended) return

        bind(call)
        video = call.video
        // Phase and deadline are set before the gateway call, so an unexpected error still has a
        // bound call for fail to discard.
        state.value = TelegramCallPhase.Incoming
        armDeadline(RING_MILLIS)
        try {
            parts.gateway.received(call.callId)
        } catch (failure: ApiError.Failure) {
            // For the gone codes there is no server entry left to discard, so the call only ends
            // locally.
            if (failure.failure.code !in CALL_GONE_CODES) throw failure
            parts.logger.warning("telegram_call_gone_before_ring", mapOf("code" to failure.failure.code))
            finish(TelegramCallEnd.MissedIncoming)
        }
    }

    private suspend fun advanceOutgoing(call: TelegramCall) {
        when (call.state) {
            TelegramCallState.Ringing -> {
                // Ringing only advances from Calling; a late Ringing after Connecting does not
                // move the phase back.
                if (state.value == TelegramCallPhase.Calling) state.value = TelegramCallPhase.Ringing
            }

            TelegramCallState.Accepted -> confirmKey(call)

            else -> link.open(call)
        }
    }

    /**
     * The callee has accepted — its `g_b` is folded in here once. A repeated
     * `Accepted` finds the link or the connect already under way and is ignored.
     */
    private suspend fun confirmKey(call: TelegramCall) {
        val gB = checkNotNull(call.gB) { "accepted call without g_b" }
        // A repeated Accepted is ignored once the link is up or the connect has started.
        if (linked || state.value == TelegramCallPhase.Connecting) return

        val key = parts.media.exchangeAsCaller(gB.fromBase64())
        state.value = TelegramCallPhase.Connecting
        armDeadline(CONNECT_MILLIS)
        link.open(keys.confirm(call, key))
    }

    private suspend fun advanceIncoming(call: TelegramCall) {
        if (state.value == TelegramCallPhase.Incoming &&
            call.state in TelegramCallKeys.ACCEPTED_STATES
        ) {
            // Accepted while this side was still ringing: another device took the call.
            parts.logger.info("telegram_call_handled_elsewhere", mapOf("state" to call.state.raw))
            finish(TelegramCallEnd.HandledElsewhere)
            return
        }
        // Waits for a confirmed state carrying g_a and the fingerprint; a later update with the
        // link already up does not run the exchange again.
        if (call.state !in TelegramCallKeys.CONFIRMED_STATES) return
        val gA = call.gA ?: return
        val fingerprint = call.keyFingerprint ?: return
        if (linked) return

        parts.media.exchangeAsCallee(gA.fromBase64(), fingerprint.toLong())
        link.open(call)
    }

    /** Moves a connecting call to connected and stops its deadline. */
    internal fun markConnected() {
        // Reports outside Connecting are ignored, so a second connected event leaves the start
        // time as it was.
        if (state.value != TelegramCallPhase.Connecting) return
        val now = parts.clock.millis()
        connectedAtMillis = now
        deadline?.cancel()
        state.value = TelegramCallPhase.Connected(now)
    }

    /**
     * The link is dead, and the call with it. A call that had connected is
     * discarded as disconnected; one that never connected fails.
     */
    internal suspend fun lose(reason: String) {
        parts.logger.warning(
            "telegram_call_link_lost",
            mapOf("reason" to reason, "wasConnected" to (connectedAtMillis != null).toString()),
        )
        // A non-null connectedAtMillis means the call had connected at some point.
        if (connectedAtMillis != null) discardQuietly(TelegramCallEndReason.Disconnect, TelegramCallEnd.Disconnected)
        else fail("link", IllegalStateException("media link failed"))
    }

    /** Replaces any running deadline with one that expires the current phase after [millis]. */
    private fun armDeadline(millis: Long) {
        deadline?.cancel()
        // A deadline cancelled while it waits for the lock never runs its step, because waiting on
        // a Mutex can be cancelled.
        deadline = parts.scope.launch {
            delay(millis)
            step("deadline") { expire() }
        }
    }

    /** A connecting call that timed out is lost; a ringing one is missed. */
    internal suspend fun expire() {
        val call = current
        phaseName().let { parts.logger.warning("telegram_call_deadline", mapOf("phase" to it)) }
        when (state.value) {
            // connectedAtMillis is still null here, so lose ends the call as failed.
            TelegramCallPhase.Connecting -> lose("connect_timeout")

            else -> discardQuietly(
                TelegramCallEndReason.Missed,
                when (call?.direction) {
                    TelegramCallDirection.Incoming -> TelegramCallEnd.MissedIncoming
                    else -> TelegramCallEnd.Missed
                },
            )
        }
    }

    private fun goneEnd(direction: TelegramCallDirection): TelegramCallEnd =
        when (state.value) {
            is TelegramCallPhase.Connecting, is TelegramCallPhase.Connected -> TelegramCallEnd.Disconnected
            else -> when (direction) {
                TelegramCallDirection.Incoming -> TelegramCallEnd.MissedIncoming
                else -> TelegramCallEnd.Missed
            }
        }

    private fun phaseName(): String = state.value::class.simpleName.orEmpty()

    private suspend fun discardQuietly(reason: TelegramCallEndReason, end: TelegramCallEnd) {
        // With no bound call there is nothing on the server to discard.
        val active = current ?: return finish(end)
        val started = connectedAtMillis
        // Whole seconds, truncated: connected at 10_000 and ended at 75_500 gives 65.
        val duration = started?.let { (parts.clock.millis() - it) / MILLIS_PER_SECOND }
        val discard = DiscardTelegramCall(
            clientRequestId = "${active.callId}:discard",
            durationSeconds = duration,
            reason = reason,
            // Only reported for a call that connected.
            video = duration?.let { video || camera.used },
        )
        try {
            parts.gateway.discard(active.callId, discard)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Tear down locally even when the backend could not record the discard.
            parts.logger.warning("telegram_call_discard_failed", mapOf("error" to e.toString()))
            // The call id stays in the journal, since the server never recorded the discard.
            finish(end, closed = false)
            return
        }
        finish(end)
    }

    /** Logs a failed step and ends the call as failed. */
    private suspend fun fail(step: String, failure: Exception) {
        parts.logger.error("telegram_call_step_failed", failure, mapOf("step" to step))
        val end = TelegramCallEndReason.Failed to
            TelegramCallEnd.Failed(TelegramCallRefusals.of(failure))
        discardQuietly(end.first, end.second)
    }

    internal suspend fun finish(end: TelegramCallEnd, closed: Boolean = true) {
        // The first end wins, and the later steps of finish run only once.
        if (over) return // Handled once: a later end must not replace the first outcome.
        if (closed) current?.callId?.let { parts.journal.forget(it) }
        // Set before the release, so step drops anything queued behind this point.
        state.value = TelegramCallPhase.Ended(end)
        // Released even when the caller is being cancelled.
        withContext(NonCancellable) {
            link.closeSignaling()
            parts.media.release()
        }
        // Stopped only after signalling and media have been released.
        link.stop()
        deadline?.cancel()
    }

    /** Runs [body] as a [step] on [TelegramCallParts.scope] and waits for it. */
    internal suspend fun command(name: String, body: suspend () -> Unit) {
        // UNDISPATCHED starts the step on the caller's thread up to its first suspension, so
        // commands enter the lock in the order they were called. Because the job belongs to
        // parts.scope, cancelling the caller only abandons the join; the step still runs to the
        // end.
        parts.scope.launch(start = CoroutineStart.UNDISPATCHED) { step(name, body) }.join()
    }

    /**
     * Runs [body] under the session lock, unless the call is over. A failing
     * step ends the call through [fail].
     */
    internal suspend fun step(name: String, body: suspend () -> Unit) = lock.withLock {
        // Commands queued behind the step that ended the call are dropped here.
        if (over) return@withLock
        try {
            body()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            fail(name, failure)
        }
    }

    private val lock = Mutex()

    private companion object {
        /** How long either side rings before an unanswered call is recorded as missed. */
        const val RING_MILLIS = 105L * 1_000

        /** How long the key exchange and link may take before the call is given up. */
        const val CONNECT_MILLIS = 45L * 1_000

        /** Milliseconds per second. */
        const val MILLIS_PER_SECOND = 1_000L

        /** The entry is gone — the call is over whatever the local state says. */
        val CALL_GONE_CODES = setOf("telegram_call_unknown", "telegram_call_state")
    }
}
