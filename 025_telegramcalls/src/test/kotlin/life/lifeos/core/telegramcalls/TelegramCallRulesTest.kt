/*
 * Tests the call protocol of a Telegram call session and of the center holding it, driving both
 * through fake parts. Gateway records every request it sends and answers with calls built by the
 * test's call helper. Media stands in for the engine with fixed key bytes and a link flow the test
 * sets by hand. Journal remembers one call id. Each test builds a Harness, feeds server updates
 * through onUpdate, and checks the session's phase, the last request of each type, and the media
 * and journal side effects. The harness cancels its coroutine scope when the body ends.
 */
package life.lifeos.core.telegramcalls

import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.util.Base64
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.HeartbeatTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.SendTelegramCallSignal
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallProtocol
import life.lifeos.core.contracts.TelegramCallServer
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.contracts.TelegramCallUpdate
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.telegram.TelegramPeer
import org.junit.jupiter.api.Test

/** Call protocol states of a Telegram call and the center that holds it, over a recorded gateway. */
class TelegramCallRulesTest {
    /**
     * User peer 7; its key is the peer field of every call built below.
     */
    private val peer = TelegramPeer.Account(TelegramPeer.Space.User, "7")
    private val protocol = TelegramCallProtocol(listOf("9.0.0"), 92, 65, true, true)
    private val relay = TelegramCallServer(id = "1", ip = "10.0.0.1", port = 443, stun = false, tcp = false, turn = true)
    private val logger = Logger("test", MemoryLogSink())

    /**
     * A key fingerprint of 42 appears only when gA is given, matching the key that Media hands
     * out.
     */
    private fun call(id: String, direction: TelegramCallDirection, state: TelegramCallState, gA: String? = null, gB: String? = null) =
        TelegramCall(
            callId = id, direction = direction, peer = peer.key, state = state, video = false,
            gAHash = "AQID", gA = gA, gB = gB, keyFingerprint = gA?.let { "42" },
            // Relays come with the confirmed call only.
            servers = listOf(relay).takeIf { state == TelegramCallState.Confirmed },
        )

    /**
     * calls maps a call id and target state to the call the server would return. live is what
     * current() reports. lostRequest makes request time out after recording it. failSignals counts
     * signal sends still to fail.
     */
    private class Gateway(val calls: (String, TelegramCallState) -> TelegramCall) : TelegramCallGateway {
        val sent = mutableListOf<Any>()
        var live: TelegramCall? = null
        var lostRequest = false
        var failSignals = 0

        override suspend fun dhConfig() = TelegramCallDhConfig(3, "AQ==", 1)
        override suspend fun current() = live
        override suspend fun request(peer: TelegramPeer.Account, request: RequestTelegramCall): TelegramCall {
            sent += request
            // The request is recorded before the throw, so the test still sees it was sent.
            if (lostRequest) throw ApiError.Transport(TransportFailure.TimedOut)
            // Every successful request yields call id out in state Requested.
            return calls("out", TelegramCallState.Requested)
        }
        override suspend fun received(callId: String) { sent += "received:$callId" }
        // Accept, confirm and discard record their body after building the reply, so last() finds
        // them afterwards.
        override suspend fun accept(callId: String, accept: AcceptTelegramCall) = calls(callId, TelegramCallState.Accepted).also { sent += accept }
        override suspend fun confirm(callId: String, confirm: ConfirmTelegramCall) = calls(callId, TelegramCallState.Confirmed).also { sent += confirm }
        override suspend fun discard(callId: String, discard: DiscardTelegramCall) = calls(callId, TelegramCallState.Ended).also { sent += discard }
        // Heartbeats are not recorded.
        override suspend fun heartbeat(callId: String, heartbeat: HeartbeatTelegramCall) = calls(callId, TelegramCallState.Connected)
        override suspend fun signal(callId: String, signal: SendTelegramCallSignal) {
            sent += signal
            // Post-decrement: with failSignals at 2 the first two sends throw 503 and the third
            // succeeds.
            if (failSignals-- > 0) throw ApiError.UnexpectedStatus(503)
        }
        // Returns the most recent recorded request of type T; it throws if none was sent.
        inline fun <reified T> last(): T = sent.filterIsInstance<T>().last()
    }

    /**
     * routes and signals record what the session passed to the engine. state drives the link the
     * session watches. released counts release calls.
     */
    private class Media : TelegramCallMedia {
        val state = MutableStateFlow<MediaLink>(MediaLink.Connecting)
        val routes = mutableListOf<MediaRoute>()
        val signals = mutableListOf<String>()
        var calleeFingerprint: Long? = null
        var released = 0
        override suspend fun begin(dh: DhParameters) = byteArrayOf(1, 2, 3)
        override suspend fun answer(dh: DhParameters, gaHash: ByteArray) = byteArrayOf(4, 5, 6)
        /**
         * The caller's key fingerprint 42 is the value the confirm request must carry as "42".
         */
        override suspend fun exchangeAsCaller(gB: ByteArray) = CallKey(byteArrayOf(7), 42L)
        /**
         * Records the fingerprint the session parsed from the confirmed call.
         */
        override suspend fun exchangeAsCallee(gA: ByteArray, fingerprint: Long) { calleeFingerprint = fingerprint }
        override suspend fun connect(route: MediaRoute) { routes += route }
        override suspend fun receiveSignal(data: ByteArray) { signals += String(data) }
        override val outgoingSignals = MutableSharedFlow<ByteArray>()
        override val link = state
        override val supportsVideo = false
        override suspend fun setMuted(muted: Boolean) = Unit
        override suspend fun setCamera(on: Boolean) = Unit
        override suspend fun pauseCamera(paused: Boolean) = Unit
        override suspend fun switchCamera() = Unit
        override suspend fun release() { released++ }
    }

    /**
     * forget clears only when the id matches, so forgetting another call leaves the remembered one
     * in place.
     */
    private class Journal : TelegramCallJournal {
        var id: String? = null
        override fun remember(callId: String) { id = callId }
        override fun remembered() = id
        override fun forget(callId: String) { if (id == callId) id = null }
    }

    /**
     * now is the clock's epoch milliseconds and the test moves it by hand. The gateway's replies
     * take this harness's direction, and their gA is set only on Confirmed.
     */
    private class Harness(private val test: TelegramCallRulesTest, direction: TelegramCallDirection) {
        var now = 10_000L
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val gateway = Gateway { id, state -> test.call(id, direction, state, gA = "Bw==".takeIf { state == TelegramCallState.Confirmed }, gB = "BAUG") }
        val media = Media()
        val journal = Journal()
        private val clock = object : Clock() {
            override fun getZone(): ZoneId = ZoneId.of("UTC")
            override fun withZone(zone: ZoneId?) = this
            override fun instant(): Instant = Instant.ofEpochMilli(now)
        }
        /**
         * Each session() call builds a new session over the same gateway, media, journal and
         * clock, with the fixed request id req.
         */
        fun session() = TelegramCallSession(
            TelegramCallParts(gateway, media, test.protocol, clock, { ByteArray(it) }, { "req" }, journal, test.logger, scope),
            accountId = "a1",
        )
        val session = session()
    }

    /**
     * The scope is cancelled even when an assertion fails, so session coroutines do not outlive
     * the test.
     */
    private fun harness(direction: TelegramCallDirection, body: suspend Harness.() -> Unit) = runBlocking {
        val harness = Harness(this@TelegramCallRulesTest, direction)
        try { harness.body() } finally { harness.scope.cancel() }
    }

    /**
     * Polls every 10 ms and fails with a timeout after 5 seconds; it is needed where the phase
     * changes on another dispatcher.
     */
    private suspend fun until(check: () -> Boolean) = withTimeout(5_000) { while (!check()) delay(10) }

    @Test
    fun outgoingCallRingsConfirmsConnectsAndHangsUpWithItsDuration() = harness(TelegramCallDirection.Outgoing) {
        // start sends the request and moves straight to Calling; the returned call id is journaled
        // at once.
        session.start(peer, video = false)
        assertEquals(TelegramCallPhase.Calling, session.phase.value)
        assertEquals("AQID", gateway.last<RequestTelegramCall>().gaHash)
        assertEquals("out", journal.id)
        session.onUpdate(call("out", TelegramCallDirection.Outgoing, TelegramCallState.Ringing))
        assertEquals(TelegramCallPhase.Ringing, session.phase.value)
        // The callee's g_b comes with Accepted; our key goes back in the confirm and the link opens.
        session.onUpdate(call("out", TelegramCallDirection.Outgoing, TelegramCallState.Accepted, gB = "BAUG"))
        assertEquals("42", gateway.last<ConfirmTelegramCall>().keyFingerprint)
        assertEquals("Bw==", gateway.last<ConfirmTelegramCall>().gA)
        assertEquals(TelegramCallPhase.Connecting, session.phase.value)
        // The route handed to media comes from the confirmed call's servers, so there is exactly
        // one route with the relay.
        assertEquals(listOf("10.0.0.1"), media.routes.single().servers.map { it.ip })
        media.state.value = MediaLink.Connected
        // Connected follows the media link on a background coroutine, so it is polled rather than
        // asserted.
        until { session.phase.value is TelegramCallPhase.Connected }
        // The clock moves from 10000 to 75500 ms, so the call lasts 65.5 s and is reported as 65
        // whole seconds.
        now += 65_500
        session.hangup()
        assertEquals(TelegramCallPhase.Ended(TelegramCallEnd.Hangup), session.phase.value)
        val discard = gateway.last<DiscardTelegramCall>()
        assertEquals(TelegramCallEndReason.Hangup, discard.reason)
        assertEquals(65L, discard.durationSeconds)
        // Hanging up releases the media exactly once and drops the journaled id.
        assertEquals(1, media.released)
        assertNull(journal.id)
    }

    @Test
    fun incomingCallIsAnsweredAndLinksOnceTheCallerConfirms() = harness(TelegramCallDirection.Incoming) {
        // An incoming Ringing update shows the call and acknowledges its receipt to the server.
        session.onUpdate(call("in", TelegramCallDirection.Incoming, TelegramCallState.Ringing))
        assertEquals(TelegramCallPhase.Incoming, session.phase.value)
        assertTrue("received:in" in gateway.sent)
        session.accept()
        // Accepting sends the gB string the harness gateway also returns.
        assertEquals("BAUG", gateway.last<AcceptTelegramCall>().gB)
        assertEquals(TelegramCallPhase.Connecting, session.phase.value)
        // Only the confirmed call carries gA and fingerprint "42", and that fingerprint reaches
        // the engine parsed as 42.
        session.onUpdate(call("in", TelegramCallDirection.Incoming, TelegramCallState.Confirmed, gA = "Bw=="))
        assertEquals(42L, media.calleeFingerprint)
        assertEquals(1, media.routes.size)
        // Signals for the call reach the engine once linked; undecodable ones are dropped.
        session.onSignal(Base64.getEncoder().encodeToString("hello".toByteArray()))
        // The percent signs are not valid Base64, so this signal never reaches media.signals.
        session.onSignal("%%%")
        until { media.signals == listOf("hello") }
    }

    @Test
    fun endsFollowTheDirectionOfTheCall() {
        // A decline seen on an incoming call was made by another session of ours.
        assertEquals(TelegramCallEnd.HandledElsewhere, TelegramCallEndReason.Declined.toEnd(TelegramCallDirection.Incoming))
        assertEquals(TelegramCallEnd.Declined, TelegramCallEndReason.Declined.toEnd(TelegramCallDirection.Outgoing))
        assertEquals(TelegramCallEnd.MissedIncoming, TelegramCallEndReason.Missed.toEnd(TelegramCallDirection.Incoming))
        // An unknown reason ends as a plain hangup.
        assertEquals(TelegramCallEnd.Hangup, TelegramCallEndReason.Unknown("odd").toEnd(TelegramCallDirection.Outgoing))
        assertIs<TelegramCallEnd.Failed>(TelegramCallEndReason.Failed.toEnd(TelegramCallDirection.Outgoing))
    }

    @Test
    fun ringingCallIsDeclinedTakenElsewhereOrMissed() {
        harness(TelegramCallDirection.Incoming) {
            session.onUpdate(call("in", TelegramCallDirection.Incoming, TelegramCallState.Ringing))
            // Hanging up an incoming call that is still ringing is sent as a decline.
            session.hangup()
            assertEquals(TelegramCallEndReason.Declined, gateway.last<DiscardTelegramCall>().reason)
        }
        harness(TelegramCallDirection.Incoming) {
            session.onUpdate(call("in", TelegramCallDirection.Incoming, TelegramCallState.Ringing))
            // Accepted arriving before we accepted means another session of ours took the call.
            session.onUpdate(call("in", TelegramCallDirection.Incoming, TelegramCallState.Accepted))
            assertEquals(TelegramCallPhase.Ended(TelegramCallEnd.HandledElsewhere), session.phase.value)
        }
        harness(TelegramCallDirection.Outgoing) {
            session.start(peer, video = false)
            // What the ring deadline runs when it expires.
            session.step("deadline") { session.expire() }
            assertEquals(TelegramCallPhase.Ended(TelegramCallEnd.Missed), session.phase.value)
            assertEquals(TelegramCallEndReason.Missed, gateway.last<DiscardTelegramCall>().reason)
        }
    }

    @Test
    fun aRequestWhoseAnswerWasLostAdoptsTheMatchingLiveCall(): Unit = harness(TelegramCallDirection.Outgoing) {
        // The request times out, but current() reports a call for the same peer, which the session
        // adopts with its state.
        gateway.lostRequest = true
        gateway.live = call("out", TelegramCallDirection.Outgoing, TelegramCallState.Ringing)
        session.start(peer, video = false)
        assertEquals("out", session.callId)
        assertEquals(TelegramCallPhase.Ringing, session.phase.value)
        // With no matching live call the lost request fails the call.
        val second = session()
        gateway.live = null
        second.start(peer, video = false)
        assertIs<TelegramCallEnd.Failed>((second.phase.value as TelegramCallPhase.Ended).end)
    }

    @Test
    fun signalsAreRetriedOnlyForTransientFailures() = harness(TelegramCallDirection.Outgoing) {
        // Signaling is built on its own over the harness parts, with three retry delays, so up to
        // four attempts are possible.
        val signaling = TelegramCallSignaling(
            TelegramCallParts(gateway, media, protocol, Clock.systemUTC(), { ByteArray(it) }, { "r" }, journal, logger, scope),
            retryDelays = listOf(1, 1, 1),
        )
        // Two failures with 503 and then a success: three sends in total.
        gateway.failSignals = 2
        signaling.send("c", byteArrayOf(1))
        val sent = gateway.sent.filterIsInstance<SendTelegramCallSignal>()
        assertEquals(3, sent.size)
        // Every retry repeats the same request id.
        assertEquals(1, sent.map { it.clientRequestId }.toSet().size)
        // 429 counts as transient and is retried; 404 and a cancelled transport are not.
        assertTrue(SignalRetry.transient(ApiError.UnexpectedStatus(429)))
        assertTrue(!SignalRetry.transient(ApiError.UnexpectedStatus(404)))
        assertTrue(!SignalRetry.transient(ApiError.Transport(TransportFailure.Cancelled)))
    }

    @Test
    fun centerHoldsOneCallRefusesASecondAndDismissesOnlyEndedOnes() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val made = mutableListOf<Harness>()
        // Each created session gets its own harness, kept in made so the test can read each
        // gateway and cancel each scope.
        val center = TelegramCallCenter(
            createSession = { Harness(this@TelegramCallRulesTest, TelegramCallDirection.Incoming).also { made += it }.session },
            logger = logger,
            scope = scope,
        )
        val first = call("in", TelegramCallDirection.Incoming, TelegramCallState.Ringing)
        // adopts is checked before posting; the post then creates and holds the first session.
        assertTrue(center.adopts(first))
        center.post(TelegramCallUpdate("a1", first))
        val held = center.session.value!!
        assertTrue(center.knows(first))
        // A new outgoing call is refused while one is held.
        assertEquals(TelegramCallStart.Busy, center.start("a1", peer, video = false))
        // A second incoming call while one is live is answered busy and never shown.
        center.onCall(call("other", TelegramCallDirection.Incoming, TelegramCallState.Ringing), "a1")
        assertSame(held, center.session.value)
        assertEquals(TelegramCallEndReason.Busy, made[1].gateway.last<DiscardTelegramCall>().reason)
        // A live call stays on dismiss; once the server knows no call it ends and can go.
        center.dismiss()
        assertSame(held, center.session.value)
        // No call on the server ends the ringing incoming call as missed, which makes it
        // dismissable.
        center.onNoCall("a1")
        assertEquals(TelegramCallPhase.Ended(TelegramCallEnd.MissedIncoming), held.phase.value)
        center.dismiss()
        assertNull(center.session.value)
        // These scopes are not cancelled by harness(), so they are cancelled here.
        made.forEach { it.scope.cancel() }
        scope.cancel()
    }
}
