/*
 * Runs CallCenter through whole 1:1 calls using fakes. Engine stands in for the direct media path,
 * Relay for the relay path, and Server is an ApiClient that answers the call endpoints and records
 * every posted signal. Each scenario builds a fresh Harness whose media factories record every
 * engine and relay they create. Tests feed signalling through center.receive and push media events
 * into the fakes' channels. The effects of those events happen in coroutines on the scenario
 * scope, so the tests poll with until or wait briefly before asserting.
 */
package life.lifeos.core.calls

import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.CallAcceptReply
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallIceServer
import life.lifeos.core.contracts.CallInviteReply
import life.lifeos.core.contracts.CallKeepalive
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalAccept
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalIceCandidate
import life.lifeos.core.contracts.CallSignalInvite
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.contracts.CallSignalRelay
import life.lifeos.core.contracts.CallSignalReply
import life.lifeos.core.contracts.CallSignalSdp
import life.lifeos.core.contracts.CallSignalSdpDescription
import life.lifeos.core.contracts.CallSignalSdpDescriptionType
import life.lifeos.core.contracts.CurrentCall
import life.lifeos.core.contracts.CurrentCallEnvelope
import life.lifeos.core.contracts.CurrentCallPhase
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import org.junit.jupiter.api.Test

/** The 1:1 call slot: ring, accept, decline, timeout, hang-up and the move to the relay. */
class CallCenterRulesTest {
    /**
     * Server returns this in both invite and accept replies, so the engine must be prepared with
     * it.
     */
    private val turn = CallIceServer(urls = listOf("turn:turn.test"), username = "u", credential = "c")
    /**
     * Returned for a relay request only after a test sets server.relay. While relay stays null,
     * the relay is refused.
     */
    private val relayAccess = MediaServerAccess(token = "relay-token", url = "wss://relay.test")

    /**
     * Records the ICE it is prepared with, every remote answer and whether it was closed.
     * makeOffer always gives "offer-sdp", and answer prefixes the offer with "answer-to-".
     */
    private class Engine : CallMediaEngine {
        // An unlimited channel means a send from the test never suspends.
        val out = Channel<CallMediaEvent>(Channel.UNLIMITED)
        override val events = out.receiveAsFlow()
        var prepared: CallIce? = null
        val answers = mutableListOf<String>()
        var closed = false

        override suspend fun prepare(ice: CallIce, video: Boolean) {
            prepared = ice
        }

        override suspend fun makeOffer() = "offer-sdp"

        override suspend fun answer(offer: String) = "answer-to-$offer"

        override suspend fun accept(answer: String) {
            answers += answer
        }

        override suspend fun addRemote(candidate: CallSignalIceCandidate) = Unit

        override fun setMicrophone(enabled: Boolean) = Unit

        override fun setCamera(enabled: Boolean) = enabled

        override fun switchCamera() = Unit

        override fun close() {
            closed = true
        }
    }

    /**
     * Records the access and devices it joins with, and whether it left.
     */
    private class Relay : RelayMediaSession {
        val out = Channel<RelayMediaEvent>(Channel.UNLIMITED)
        override val events = out.receiveAsFlow()
        var joined: MediaServerAccess? = null
        var devices: RelayDevices? = null
        var left = false

        override suspend fun connect(access: MediaServerAccess, devices: RelayDevices) {
            joined = access
            this.devices = devices
        }

        override fun setMicrophone(enabled: Boolean) = Unit

        override fun setCamera(enabled: Boolean) = Unit

        override fun switchCamera() = Unit

        override fun setSpeaker(enabled: Boolean) = Unit

        override fun leave() {
            left = true
        }
    }

    /** Answers the call endpoints the way the server does, and records every signal posted. */
    private inner class Server : ApiClient {
        val signals = mutableListOf<CallSignal>()
        var current: CurrentCall? = null
        var relay: MediaServerAccess? = null

        /**
         * Decodes a JSON body as a CallSignal and records it, then picks a reply. Path checks come
         * first, then the signal type, and anything else gets an empty CallSignalReply.
         */
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val signal = (endpoint.body as? RequestBody.Json)?.let {
                contractJson.decodeFromString(CallSignal.serializer(), it.bytes.decodeToString())
            }
            signal?.let { signals += it }
            // For example, "/calls/c1/keepalive" splits into "", "calls", "c1", … so index 2 is
            // "c1". A shorter path gives "".
            val callId = endpoint.path.split("/").getOrElse(2) { "" }
            val reply = when {
                // A null current means the server reports no call.
                endpoint.path == "/calls/current" ->
                    contractJson.encodeToString(CurrentCallEnvelope.serializer(), CurrentCallEnvelope(current))
                endpoint.path.endsWith("/keepalive") ->
                    contractJson.encodeToString(CallKeepalive.serializer(), CallKeepalive(callId, 60_000))
                signal is CallSignalInvite ->
                    contractJson.encodeToString(CallInviteReply.serializer(), CallInviteReply(signal.callId, iceServers = listOf(turn)))
                signal is CallSignalAccept ->
                    contractJson.encodeToString(CallAcceptReply.serializer(), CallAcceptReply(signal.callId, iceServers = listOf(turn)))
                signal is CallSignalRelay ->
                    contractJson.encodeToString(CallSignalReply.serializer(), CallSignalReply(signal.callId, relay))
                else -> contractJson.encodeToString(CallSignalReply.serializer(), CallSignalReply(callId))
            }
            // Encoding and then decoding with endpoint.decoder makes a reply of the wrong type
            // fail the test.
            return contractJson.decodeFromString(endpoint.decoder, reply)
        }

        /**
         * Any raw request fails the test.
         */
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse =
            error("not a call endpoint")
    }

    /**
     * Each scenario gets one CallCenter. Because engines and relays list instances in creation
     * order, single() also asserts that only one was made.
     */
    private inner class Harness(scope: CoroutineScope) {
        val server = Server()
        val engines = mutableListOf<Engine>()
        val relays = mutableListOf<Relay>()
        val center = CallCenter(
            CallsApi(server),
            Logger("test", MemoryLogSink()),
            CallMediaPorts({ Engine().also { engines += it } }, { Relay().also { relays += it } }),
            CallRuntime(scope),
        )
        /**
         * Throws when no call exists, so tests that expect none read center.call.value directly.
         */
        val call: ActiveCall get() = center.call.value!!

        /**
         * Polls every 5 ms. Only the scenario's 10 s timeout bounds the wait.
         */
        suspend fun until(check: () -> Boolean) {
            while (!check()) delay(5)
        }

        /** An outgoing call the peer has accepted, still connecting. */
        suspend fun accepted(): String {
            center.start("room-1", CallMedia.Audio, "Ann")
            val callId = call.callId
            center.receive(CallSignalAccept(callId))
            until { server.signals.any { it is CallSignalSdp } }
            return callId
        }

        /**
         * The server's view of a ringing incoming call, used to vouch for an invite. expiresInMs
         * is the remaining ring time.
         */
        fun ringing(callId: String, expiresInMs: Long) = CurrentCall(
            callId = callId, expiresInMs = expiresInMs, incoming = true, media = CallMedia.Audio,
            peerName = "Bo", phase = CurrentCallPhase.Ringing, roomId = "room-2",
        )
    }

    /**
     * runBlocking waits on a timeout, so a hung scenario fails after 10 s. The scope the center
     * runs on has its own SupervisorJob, so one failed coroutine does not cancel the rest.
     * Cancelling it in finally stops whatever the center left running.
     */
    private fun scenario(body: suspend Harness.() -> Unit) = runBlocking {
        val scope = CoroutineScope(coroutineContext + SupervisorJob())
        try {
            withTimeout(10_000) { Harness(scope).body() }
        } finally {
            scope.cancel()
        }
    }

    /**
     * Throws a ClassCastException, failing the test, if the call has not ended.
     */
    private fun ended(call: ActiveCall) = (call.phase as ActiveCall.Phase.Ended).reason

    @Test
    fun outgoingCallRingsConnectsOverSdpAndHangsUp() = scenario {
        center.start("room-1", CallMedia.Audio, "Ann")
        assertEquals(ActiveCall.Phase.Ringing, call.phase)
        // The engine is created and prepared with the TURN server from the invite reply.
        assertEquals(listOf(turn), engines.single().prepared?.iceServers)
        val callId = call.callId

        // The peer's accept moves the call to Connecting and posts the engine's offer.
        center.receive(CallSignalAccept(callId))
        assertEquals(ActiveCall.Phase.Connecting, call.phase)
        val offer = server.signals.filterIsInstance<CallSignalSdp>().single().description
        assertEquals(CallSignalSdpDescriptionType.Offer to "offer-sdp", offer.type to offer.sdp)

        center.receive(CallSignalSdp(callId, CallSignalSdpDescription(sdp = "remote-answer", type = CallSignalSdpDescriptionType.Answer)))
        // The remote answer is handed to the engine's accept.
        assertEquals(listOf("remote-answer"), engines.single().answers)
        // A connected direct path makes the call Active asynchronously, hence the poll.
        engines.single().out.send(CallMediaEvent.Connection(CallConnection.Connected))
        until { call.phase is ActiveCall.Phase.Active }

        // Hanging up ends the call and closes the engine at once. The End signal is posted later,
        // so the test waits for it.
        center.hangUp()
        assertEquals(CallEnd.HungUp, ended(call))
        assertTrue(engines.single().closed)
        until { server.signals.last() == CallSignalEnd(callId) }
        // A late signal for the ended call changes nothing.
        center.receive(CallSignalSdp(callId, CallSignalSdpDescription(sdp = "late", type = CallSignalSdpDescriptionType.Answer)))
        assertEquals(listOf("remote-answer"), engines.single().answers)
    }

    @Test
    fun incomingCallRingsOnlyWhenTheServerVouchesAndIsAcceptedOrDeclined() = scenario {
        // An invite the server no longer reports as ringing is stale.
        center.receive(CallSignalInvite("c0", CallMedia.Audio))
        // server.current is still null, so the invite is dropped.
        assertNull(center.call.value)

        server.current = ringing("c1", 30_000)
        center.receive(CallSignalInvite("c1", CallMedia.Audio))
        assertEquals(ActiveCall.Phase.Ringing, call.phase)
        assertTrue(call.incoming)

        // Accepting posts only the accept signal and waits in Connecting for the caller's offer.
        center.accept(video = false)
        assertEquals(ActiveCall.Phase.Connecting, call.phase)
        assertEquals(CallSignalAccept("c1"), server.signals.single())
        center.receive(CallSignalSdp("c1", CallSignalSdpDescription(sdp = "their-offer", type = CallSignalSdpDescriptionType.Offer)))
        // The offer is answered through the engine, which gives "answer-to-their-offer".
        val answer = server.signals.filterIsInstance<CallSignalSdp>().single().description
        assertEquals("answer-to-their-offer", answer.sdp)
        // The first call is hung up and dismissed before the next invite.
        center.hangUp()
        center.dismiss()

        server.current = ringing("c2", 30_000)
        center.receive(CallSignalInvite("c2", CallMedia.Audio))
        // Declining ends the call as Declined and posts a reject for that call.
        center.decline()
        assertEquals(CallEnd.Declined, ended(call))
        assertEquals(CallSignalReject("c2"), server.signals.last())
    }

    @Test
    fun anUnansweredRingTimesOutAndABusyOtherSlotRefusesTheCall() = scenario {
        // A remaining time of 0 would end the ring at once. The clamp keeps it ringing long enough
        // to be seen as Ringing.
        server.current = ringing("c3", 0)
        center.receive(CallSignalInvite("c3", CallMedia.Audio))
        assertEquals(ActiveCall.Phase.Ringing, call.phase)
        // The server's remaining time is clamped to at least a second.
        until { call.isOver }
        assertEquals(CallEnd.RemoteEnded, ended(call))
        // Only the caller tells the other side about a timeout.
        assertTrue(server.signals.isEmpty())
        center.dismiss()

        // Another slot with a call in progress makes a new call end as Busy before any engine is
        // created.
        center.otherCall = object : CallSlot {
            override val isCallInProgress = true
        }
        center.start("room-1", CallMedia.Video, "Ann")
        assertEquals(CallEnd.Busy, ended(call))
        assertTrue(engines.isEmpty())
    }

    @Test
    fun aDirectPathThatFailsBeforeConnectingMovesToTheRelay() = scenario {
        server.relay = relayAccess
        val callId = accepted()
        val direct = engines.single()

        // Failure before Connected asks the server for the relay. relayAccess is answered, so the
        // direct engine is closed and a relay joins with it.
        direct.out.send(CallMediaEvent.Connection(CallConnection.Failed))
        until { relays.singleOrNull()?.joined != null }
        assertEquals(CallMediaPath.Relay, call.mediaPath)
        assertTrue(direct.closed)
        assertEquals(relayAccess, relays.single().joined)
        // An audio call joins the relay with the microphone on and the camera off.
        assertEquals(RelayDevices(CallMedia.Audio, microphone = true, camera = false), relays.single().devices)

        // Reaching the peer over the relay makes the call Active.
        relays.single().out.send(RelayMediaEvent.PeerReachable(true))
        until { call.phase is ActiveCall.Phase.Active }

        // A relay lost to the network fails the call: the direct path is gone.
        relays.single().out.send(RelayMediaEvent.Ended(RelayMediaEnd.Network))
        until { call.isOver }
        assertEquals(CallEnd.Failed("connection"), ended(call))
        assertTrue(relays.single().left)
        until { server.signals.last() == CallSignalEnd(callId) }
    }

    @Test
    fun aRefusedRelayLeavesTheCallOnTheDirectPath() = scenario {
        val callId = accepted()
        // The peer's relay request makes the center post its own. The reply carries no access
        // because server.relay is null.
        center.receive(CallSignalRelay(callId))
        until { server.signals.any { it is CallSignalRelay } }
        // The short wait gives any relay attempt time to appear before the test checks that none
        // did.
        delay(50)
        assertEquals(CallMediaPath.Direct, call.mediaPath)
        assertTrue(relays.isEmpty())
        // The relay is asked for once per call.
        server.relay = relayAccess
        engines.single().out.send(CallMediaEvent.Connection(CallConnection.Failed))
        delay(50)
        assertEquals(1, server.signals.count { it is CallSignalRelay })
        assertEquals(CallMediaPath.Direct, call.mediaPath)
    }
}
