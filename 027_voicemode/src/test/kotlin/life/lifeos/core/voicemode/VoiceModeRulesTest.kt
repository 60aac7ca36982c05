/*
 * Drives a real VoiceModeCenter through fakes. Room is the AgentVoiceSession: its signals come
 * from a channel the test writes, its connect can be held on gate, and it records microphone,
 * camera and close. Server is the ApiClient: it answers a start with one fixed session and limits,
 * records end reasons, and can refuse with a given code. Harness wires both into VoiceModePorts
 * with camera support only. scenario runs each body under a ten-second timeout on a scope it
 * cancels afterwards. The wake-phrase test needs no harness.
 */
package life.lifeos.core.voicemode

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.EndVoiceSessionRequest
import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.StartVoiceSessionResponse
import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.contracts.VoiceSessionLimits
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.contracts.VoiceSessionSight
import life.lifeos.core.contracts.VoiceSessionState
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.voicemode.wake.WakePhrase
import org.junit.jupiter.api.Test

/** A voice session's turns, its sight of the camera, its refusals, and the wake phrase. */
class VoiceModeRulesTest {
    private class Room : AgentVoiceSession {
        /**
         * Unlimited capacity means send never suspends, so agent() can post signals before the
         * center collects them.
         */
        val out = Channel<VoiceRoomSignal>(Channel.UNLIMITED)
        override val signals = out.receiveAsFlow()
        /**
         * When set, connect waits for it to complete, which holds the session in Starting.
         */
        var gate: CompletableDeferred<Unit>? = null
        var microphone: Boolean? = null
        var camera = false
        /**
         * False makes setCamera(true) return false without turning the camera on, standing in for
         * a refused camera.
         */
        var cameraAllowed = true
        var closed = false

        override suspend fun connect(media: VoiceSessionMedia, microphone: Boolean) {
            gate?.await()
            this.microphone = microphone
        }

        override suspend fun setMicrophone(enabled: Boolean): Boolean {
            microphone = enabled
            return true
        }

        override fun close() {
            closed = true
        }

        /**
         * Every method call answers with an empty JSON object.
         */
        override suspend fun call(method: String, payload: String) = "{}"

        override suspend fun setCamera(enabled: Boolean): Boolean {
            if (enabled && !cameraAllowed) return false
            camera = enabled
            return true
        }

        override suspend fun switchCamera() = true

        /**
         * Two cameras, so cameraStarted marks the sight switchable.
         */
        override fun cameraCount() = 2
    }

    private inner class Server : ApiClient {
        var refusal: String? = null
        var sight: VoiceSessionSight? = null
        val started = mutableListOf<String>()
        val ended = mutableListOf<EndVoiceSessionRequestReason?>()

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val body = (endpoint.body as? RequestBody.Json)?.bytes?.decodeToString()
            // A request under /voice-sessions/ with a JSON body is taken as an end: its reason is
            // decoded and recorded, and NoContent is returned. Any other request is treated as a
            // start.
            if (endpoint.path.startsWith("/voice-sessions/") && body != null) {
                ended += contractJson.decodeFromString(EndVoiceSessionRequest.serializer(), body).reason
                return NoContent as Response
            }
            // A refusal is thrown as a 403 failure marked never to retry, before the path is
            // recorded, so started stays empty on a refused start.
            refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 403)) }
            started += endpoint.path
            val session = VoiceSession(
                durationSec = 0.0, id = "vs-1", maxUntil = "2030-01-01T00:10:00Z", roomId = "room-1", sight = sight,
                startedAt = "2030-01-01T00:00:00Z", state = VoiceSessionState.Active, trigger = VoiceModeTrigger.Button,
            )
            val reply = StartVoiceSessionResponse(
                VoiceSessionLimits(maxSessionSeconds = 600.0, warnBeforeEndSeconds = 60.0),
                VoiceSessionMedia(roomName = "vs-1", token = "t", url = "wss://voice.test"),
                session,
            )
            // The reply is encoded and decoded again with the endpoint's own decoder, so the
            // generic Response comes back as the type the endpoint expects.
            return contractJson.decodeFromString(endpoint.decoder, contractJson.encodeToString(StartVoiceSessionResponse.serializer(), reply))
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse =
            error("not a voice endpoint")
    }

    private inner class Harness(scope: CoroutineScope) {
        val server = Server()
        val room = Room()
        /**
         * Only the camera is supported, the language is always en, the room factory always returns
         * the one Room, and pending ends live in an in-memory store.
         */
        val center = VoiceModeCenter(
            VoiceModePorts(
                VoiceModeApi(server) { "en" }, { room }, PendingVoiceEnds(MemoryKeyValueStore()),
                sightSupport = { VoiceSightSupport(camera = true, screen = false) },
            ),
            VoiceModeRuntime(scope, EmptyCoroutineContext),
            Logger("test", MemoryLogSink()),
        )
        /**
         * The cast throws unless the session is live, so this is read only after a start has gone
         * live.
         */
        val live: VoiceModeState.Live get() = center.state.value as VoiceModeState.Live

        suspend fun until(check: () -> Boolean) {
            // Polls every 5 ms; a check that never holds is ended by the scenario's timeout.
            while (!check()) delay(5)
        }

        suspend fun agent(vararg attributes: Pair<String, String>) {
            room.out.send(VoiceRoomSignal.Agent("agent", mapOf(*attributes)))
            // The 20 ms pause gives the center time to handle the signal before the caller
            // asserts.
            delay(20)
        }
    }

    private fun scenario(body: suspend Harness.() -> Unit) = runBlocking {
        // The SupervisorJob has no parent, so runBlocking neither waits for nor cancels work
        // launched in this scope; the finally cancels it explicitly.
        val scope = CoroutineScope(coroutineContext + SupervisorJob())
        try {
            withTimeout(10_000) { Harness(scope).body() }
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aSessionGoesLiveFollowsTheAgentsTurnsAndEndsOnTheServer() = scenario {
        center.start("room-1", VoiceModeTrigger.Button)
        assertEquals("vs-1", live.sessionId)
        // start returns only once the session is live, with the room connected and the microphone
        // on.
        assertEquals(true, room.microphone)

        agent("lifeos.voice.stage" to "listening")
        val listening = center.state.value
        agent("lifeos.voice.stage" to "working")
        assertEquals(VoiceModeStage.Working, live.agent.stage)
        // between compares two states; going from listening to working yields the Working cue.
        assertEquals(VoiceModeCue.Working, VoiceModeCue.between(listening, live))

        center.toggleMute()
        assertTrue(live.muted)
        // toggleMute updates muted at once but reaches the room's microphone later, so the test
        // polls for it.
        until { room.microphone == false }

        center.end()
        val ended = assertIs<VoiceModeState.Ended>(center.state.value)
        assertEquals(VoiceSessionEndReason.UserEnded, ended.reason)
        // end records UserEnded with the server and closes the room before it returns.
        assertEquals(listOf<EndVoiceSessionRequestReason?>(EndVoiceSessionRequestReason.UserEnded), server.ended)
        assertTrue(room.closed)
        assertEquals(VoiceModeCue.Ended, VoiceModeCue.between(listening, ended))
    }

    @Test
    fun aStartIsRefusedByTheServerOrWhileACallIsInProgress() = scenario {
        server.refusal = "voice_mode_quota_exhausted"
        center.start("room-1", VoiceModeTrigger.Button)
        // The server's refusal code becomes the Refused state's reason unchanged.
        assertEquals(VoiceModeState.Refused("room-1", "voice_mode_quota_exhausted"), center.state.value)

        center.dismiss()
        center.calls = object : CallSlot {
            override val isCallInProgress = true
        }
        server.refusal = null
        center.start("room-1", VoiceModeTrigger.Button)
        // With a call in progress the center refuses with CALL_IN_PROGRESS before asking the
        // server, so started stays empty.
        assertEquals(VoiceModeState.Refused("room-1", VoiceModeCenter.CALL_IN_PROGRESS), center.state.value)
        assertTrue(server.started.isEmpty())
    }

    @Test
    fun theCameraQueuedWhileStartingTurnsOnLiveAndStopsWhenTheAgentsEyeCloses() = scenario {
        server.sight = VoiceSessionSight(camera = true, screen = false)
        // The gate holds connect, so the session stays Starting while the camera is toggled.
        room.gate = CompletableDeferred()
        // launchStart returns without waiting for the session, so the test can act while it is
        // still starting.
        center.launchStart("room-1", VoiceModeTrigger.Button)
        until { (center.state.value as? VoiceModeState.Starting)?.sight?.camerable == true }
        center.toggleCamera().join()
        // While starting, toggleCamera only queues the camera; the room is not asked.
        assertTrue(center.state.value.sight!!.cameraQueued)

        room.gate!!.complete(Unit)
        // Completing the gate lets the session go live, and the queued camera is then turned on in
        // the room.
        until { center.state.value is VoiceModeState.Live && live.sight.camera }
        assertTrue(room.camera)
        assertTrue(live.sight.cameraSwitchable)
        center.switchCamera().join()
        // The fake switchCamera returns true, so front flips and reads false afterwards.
        assertFalse(live.sight.front)

        // A contradicting "not seeing" is dropped; after a provider switch it closes the eye.
        agent("lifeos.voice.vision" to "0")
        assertTrue(live.sight.camera)
        agent("lifeos.voice.vision" to "0", "lifeos.voice.notice" to """{"kind":"provider_switched"}""")
        // With the provider_switched notice the not-seeing value is accepted: the camera is turned
        // off in the room, and closed is set because a camera was on.
        until { !room.camera }
        assertFalse(live.sight.sees)
        assertTrue(live.sight.closed)
        assertFalse(live.sight.cameraWanted)
    }

    @Test
    fun aRefusedCameraReadsAsDenied() = scenario {
        server.sight = VoiceSessionSight(camera = true, screen = false)
        // The room refuses the camera, so the start inside toggleCamera reads false.
        room.cameraAllowed = false
        center.start("room-1", VoiceModeTrigger.Button)
        center.toggleCamera().join()
        // The refused start leaves the camera off and marked denied.
        assertTrue(live.sight.cameraDenied)
        assertFalse(live.sight.cameraWanted)
    }

    @Test
    fun theWakePhraseMatchesOnlyAsTheLastWordsSpokenAsBrandWords() {
        // Case and punctuation are ignored, the brand word may be spoken as two words, and words
        // before the phrase are allowed.
        assertTrue(WakePhrase.heard("ok Hi, Life OS", "Hi LifeOS"))
        // Words must match whole, so ohi does not count as hi.
        assertFalse(WakePhrase.heard("ohi life os", "Hi LifeOS"))
        // The phrase must end the utterance; a trailing word rejects it.
        assertFalse(WakePhrase.heard("hi life os please", "Hi LifeOS"))
        assertTrue(WakePhrase.heard("ну привет лайф ос", "Привет LifeOS"))
        // grammar returns the normalized phrase, with the brand word written as it is spoken, plus
        // an [unk] entry.
        assertEquals(listOf("привет лайф ос", "[unk]"), WakePhrase.grammar("Привет, LifeOS!"))
        // Normalizing lowercases, drops punctuation and folds ё into е.
        assertEquals("ежик", WakePhrase.normalized("Ёжик!"))
        // A blank phrase never matches.
        assertFalse(WakePhrase.heard("anything", " "))
    }
}
