// Local stand-in for the program's server: one-to-one calls in direct rooms. An invite rings the
// room's other member; accept, decline, hang-up, SDP and ICE signals are relayed to the other side
// through the realtime stand-in, as the client's call centre sends and reads them, and
// `/calls/current` answers from the calls placed here. It carries no media and hands out no ICE or
// relay servers: two devices on this machine reach each other on loopback.
// Group calls in people groups and voice sessions in agent rooms are held here too, with the media
// rooms that the LiveKit stand-in (stubs/livekit) joins over the websocket at `/livekit`, with the
// access tokens minted here.
// When a call ends, its record is posted to its room, as the clients draw it: a one-to-one call as
// declined, missed, or completed with its length; a group call as completed with its length.
package life.lifeos.stubs.server

import java.io.File
import java.math.BigInteger
import java.net.URI
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ActiveGroupCall
import life.lifeos.core.contracts.ActiveVoiceSessionResponse
import life.lifeos.core.contracts.CallAcceptReply
import life.lifeos.core.contracts.CallInviteReply
import life.lifeos.core.contracts.CallKeepalive
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalAccept
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalIce
import life.lifeos.core.contracts.CallSignalInvite
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.contracts.CallSignalRelay
import life.lifeos.core.contracts.CallSignalReply
import life.lifeos.core.contracts.CallSignalSdp
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.CurrentCall
import life.lifeos.core.contracts.CurrentCallEnvelope
import life.lifeos.core.contracts.CurrentCallPhase
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.EndVoiceSessionRequest
import life.lifeos.core.contracts.GroupCallJoin
import life.lifeos.core.contracts.GroupCallKeepalive
import life.lifeos.core.contracts.GroupCallParticipant
import life.lifeos.core.contracts.GroupCallStart
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.contracts.RoomMessageCallOutcome
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SendTelegramCallSignal
import life.lifeos.core.contracts.StartVoiceSessionRequest
import life.lifeos.core.contracts.StartVoiceSessionResponse
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallServer
import life.lifeos.core.contracts.TelegramCallSignalEvent
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.contracts.TelegramCallUpdate
import life.lifeos.core.contracts.TelegramCurrentCall
import life.lifeos.core.contracts.UpdateVoiceModeSettings
import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceModeVoiceOption
import life.lifeos.core.contracts.VoiceModeVoiceOptionGender
import life.lifeos.core.contracts.VoiceModeUnavailableReason
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.contracts.VoiceSessionLimits
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.contracts.VoiceSessionState
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * In-memory call state: `Calls` keeps one-to-one calls keyed by lower-cased id and passes through
 * a Ringing then Accepted phase with an expiry. `Calls` also owns `MediaRooms`, `GroupCalls`
 * (per-member leases) and `VoiceSessions` (one active session per account). `TelegramCalls` steps
 * a call through Requested, Ringing, Accepted, Confirmed and Ended. Expiry has no timer: the
 * private sweeps run when a request reaches the class, and they end calls, publish the end and
 * post a call record to the room. Ending a group call also closes its media room. Group joins and
 * voice starts get a token from `mediaToken` and the `/livekit` URL built in `callRoutes`.
 */
class Calls(private val messenger: Messenger, private val realtime: Realtime) {
    val rooms = MediaRooms()
    val groups = GroupCalls(messenger, rooms)
    val voice = VoiceSessions(messenger)

    private class Call(
        val id: String, val roomId: String, val media: CallMedia, val caller: Account, val callee: Account,
        var phase: CurrentCallPhase, var expires: Instant,
    ) {
        var answeredAt: Instant? = null

        fun peerOf(viewer: Account) = if (viewer.id == caller.id) callee else caller
    }

    private val calls = LinkedHashMap<String, Call>()

    fun invite(viewer: Account, roomId: String, signal: CallSignal): CallInviteReply {
        val invite = signal as? CallSignalInvite ?: throw Refusal(400, "bad_request")
        val room = messenger.joined(viewer, roomId)
        if (room.purpose != RoomInfoPurpose.Direct) throw Refusal(409, "call_not_direct")
        if (messenger.gate(viewer, room).isNotEmpty()) throw Refusal(403, "person_blocked")
        val callee = room.members.values.mapNotNull { it.account }.firstOrNull { it.id != viewer.id } ?: throw Refusal(409, "call_not_direct")
        sweep()
        if (calls.values.any { it.involves(viewer) || it.involves(callee) }) throw Refusal(409, "call_busy")
        val call = Call(invite.callId.lowercase(), roomId, invite.media, viewer, callee, CurrentCallPhase.Ringing, Instant.now() + RINGING)
        calls[call.id] = call
        relay(listOf(callee), invite)
        return CallInviteReply(callId = invite.callId, expiresAt = call.expires.toString(), iceServers = emptyList())
    }

    fun current(viewer: Account): CurrentCallEnvelope {
        sweep()
        val call = calls.values.firstOrNull { it.involves(viewer) } ?: return CurrentCallEnvelope()
        return CurrentCallEnvelope(
            CurrentCall(
                callId = call.id, expiresInMs = Duration.between(Instant.now(), call.expires).toMillis(), incoming = viewer.id == call.callee.id,
                media = call.media, peerName = call.peerOf(viewer).displayName, phase = call.phase, roomId = call.roomId,
            ),
        )
    }

    /** The reply's JSON: accept answers with the call's ICE (none here), every other signal with a plain reply. */
    fun signal(viewer: Account, callId: String, signal: CallSignal): String {
        val call = live(viewer, callId)
        val peer = call.peerOf(viewer)
        return when (signal) {
            is CallSignalAccept -> {
                if (viewer.id != call.callee.id) throw Refusal(403, "forbidden")
                val repeated = call.phase == CurrentCallPhase.Accepted
                call.phase = CurrentCallPhase.Accepted
                call.answeredAt = call.answeredAt ?: Instant.now()
                call.expires = Instant.now() + LIVE
                // The callee's other devices learn that it was answered elsewhere.
                if (!repeated) relay(listOf(peer, viewer), signal)
                encode(CallAcceptReply.serializer(), CallAcceptReply(callId, call.expires.toString(), emptyList(), repeated = repeated))
            }
            is CallSignalReject, is CallSignalEnd -> {
                over(call, declined = signal is CallSignalReject)
                relay(listOf(peer, viewer), signal)
                encode(CallSignalReply.serializer(), CallSignalReply(callId))
            }
            is CallSignalSdp, is CallSignalIce -> {
                relay(listOf(peer), signal)
                encode(CallSignalReply.serializer(), CallSignalReply(callId))
            }
            // No media server stands in here, so no relay is handed out.
            is CallSignalRelay -> encode(CallSignalReply.serializer(), CallSignalReply(callId))
            else -> throw Refusal(400, "bad_request")
        }
    }

    fun keepalive(viewer: Account, callId: String): CallKeepalive {
        val call = live(viewer, callId)
        if (call.phase == CurrentCallPhase.Accepted) call.expires = Instant.now() + LIVE
        return CallKeepalive(callId, Duration.between(Instant.now(), call.expires).toMillis())
    }

    private fun live(viewer: Account, callId: String): Call {
        sweep()
        return calls[callId.lowercase()]?.takeIf { it.involves(viewer) } ?: throw Refusal(404, "call_ended")
    }

    /** A call not answered in time, or no longer kept alive, is over, and both sides are told so. */
    private fun sweep() {
        val ended = calls.values.filter { it.expires.isBefore(Instant.now()) }
        ended.forEach { over(it); relay(listOf(it.caller, it.callee), CallSignalEnd(it.id)) }
    }

    /** The call is over: its record goes to its room from the caller, completed with its length once answered, else missed or declined. */
    private fun over(call: Call, declined: Boolean = false) {
        calls.remove(call.id)
        val answered = call.answeredAt
        val outcome = if (declined) RoomMessageCallOutcome.Declined else if (answered != null) RoomMessageCallOutcome.Completed else RoomMessageCallOutcome.Missed
        val record = RoomMessageCall(answered?.let { Duration.between(it, Instant.now()).seconds }, incoming = false, media = call.media, outcome = outcome)
        messenger.send(call.caller, call.roomId, SendRoomMessage(clientRequestId = "call-${call.id}", text = ""), record)
    }

    private fun Call.involves(account: Account) = caller.id == account.id || callee.id == account.id

    private fun relay(to: List<Account>, signal: CallSignal) =
        realtime.publish(to.map { it.id }, contractJson.encodeToString(CallSignal.serializer(), signal).toByteArray())

    private fun <T> encode(serializer: KSerializer<T>, value: T): String = contractJson.encodeToString(serializer, value)

    private companion object {
        // A little longer than the apps ring, so the caller's own end at its timeout still finds the call.
        val RINGING: Duration = Duration.ofSeconds(65)
        val LIVE: Duration = Duration.ofSeconds(90)
    }
}

internal fun StubServer.Call.callRoutes(calls: Calls): MockResponse? = with(server) {
    // The media rooms stand in this server's origin; the LiveKit stand-in keeps them in the program.
    val mediaUrl = origin.replaceFirst("http", "ws") + "/livekit"
    when {
        at("POST", "rooms", "*", "calls") -> json(calls.invite(viewer(), segments[1], body<CallSignal>()))
        at("POST", "calls", "*", "signals") -> text(calls.signal(viewer(), segments[1], body<CallSignal>()))
        at("POST", "calls", "*", "keepalive") -> json(calls.keepalive(viewer(), segments[1]))
        at("GET", "calls", "current") -> json(calls.current(viewer()))
        at("GET", "rooms", "*", "group-call") -> json(calls.groups.read(viewer(), segments[1]))
        at("POST", "rooms", "*", "group-call") -> json(calls.groups.start(viewer(), segments[1], body<GroupCallStart>(), mediaUrl))
        at("POST", "group-calls", "*", "join") -> json(calls.groups.join(viewer(), segments[1], mediaUrl))
        at("POST", "group-calls", "*", "keepalive") -> json(calls.groups.keepalive(viewer(), segments[1]))
        at("POST", "group-calls", "*", "leave") -> calls.groups.leave(viewer(), segments[1]).let { empty() }
        at("POST", "group-calls", "*", "end") -> calls.groups.end(viewer(), segments[1]).let { empty() }
        at("POST", "rooms", "*", "voice-sessions") -> json(calls.voice.start(viewer(), segments[1], body<StartVoiceSessionRequest>(), mediaUrl))
        at("GET", "voice-sessions", "active") -> json(ActiveVoiceSessionResponse(calls.voice.active(viewer())?.render()))
        at("GET", "voice-sessions", "*") -> json(calls.voice.session(viewer(), segments[1]).render())
        at("DELETE", "voice-sessions", "*") -> calls.voice.end(viewer(), segments[1], body<EndVoiceSessionRequest>()).let { empty() }
        at("GET", "voice-mode", "status") -> json(calls.voice.status(viewer(), query("roomId") ?: throw Refusal(400, "bad_request")))
        at("GET", "voice-mode", "settings") -> json(calls.voice.settings(viewer()))
        at("PUT", "voice-mode", "settings") -> json(calls.voice.save(viewer(), body<UpdateVoiceModeSettings>()))
        else -> null
    }
}

/**
 * Group calls of people groups, one at a time in a room. Whoever started it, or owns the group, may
 * end it for everyone; the call ends by itself once its last member leaves or stops keeping alive.
 */
class GroupCalls(private val messenger: Messenger, private val rooms: MediaRooms) {
    private class Call(val id: String, val room: Messenger.Room, val media: CallMedia, val starter: Account) {
        val startedAt: Instant = Instant.now()
        /** The members in the call, with when their lease runs out. */
        val joined = LinkedHashMap<String, Pair<Account, Instant>>()
    }

    private val calls = LinkedHashMap<String, Call>()

    fun read(viewer: Account, roomId: String): RoomGroupCall {
        val room = messenger.joined(viewer, roomId)
        sweep()
        val call = calls.values.firstOrNull { it.room === room }
        return RoomGroupCall(available = room.isGroup, call = call?.let {
            ActiveGroupCall(
                it.id, canEnd(it, viewer), viewer.id in it.joined, it.media,
                it.joined.values.map { (account, _) -> GroupCallParticipant(account.id, account.displayName) }, it.startedAt.toString(),
            )
        })
    }

    /** Starts the room's call, or joins the one that runs there already. */
    fun start(viewer: Account, roomId: String, start: GroupCallStart, url: String): GroupCallJoin {
        val room = messenger.joined(viewer, roomId)
        if (!room.isGroup) throw Refusal(409, "call_not_group")
        sweep()
        val call = calls.values.firstOrNull { it.room === room }
            ?: Call(start.callId.lowercase(), room, start.media, viewer).also { calls[it.id] = it }
        return join(viewer, call.id, url)
    }

    fun join(viewer: Account, callId: String, url: String): GroupCallJoin {
        sweep()
        val call = calls[callId.lowercase()] ?: throw Refusal(404, "unknown_call")
        if (viewer.id !in call.room.members) throw Refusal(403, "forbidden_call_signal")
        if (calls.values.any { it !== call && viewer.id in it.joined }) throw Refusal(409, "call_busy")
        call.joined[viewer.id] = viewer to Instant.now() + LEASE
        messenger.changed(call.room, reason = null)
        val token = mediaToken(viewer, call.id, JsonObject(emptyMap()))
        return GroupCallJoin(MediaServerAccess(token = token, url = url), call.id, canEnd(call, viewer), call.media, call.room.id, call.room.title.orEmpty())
    }

    fun keepalive(viewer: Account, callId: String): GroupCallKeepalive {
        val call = joinedCall(viewer, callId)
        call.joined[viewer.id] = viewer to Instant.now() + LEASE
        return GroupCallKeepalive(call.id, LEASE.toMillis())
    }

    fun leave(viewer: Account, callId: String) {
        val call = joinedCall(viewer, callId)
        call.joined.remove(viewer.id)
        if (call.joined.isEmpty()) over(call, viewer)
        messenger.changed(call.room, reason = null)
    }

    fun end(viewer: Account, callId: String) {
        val call = joinedCall(viewer, callId)
        if (!canEnd(call, viewer)) throw Refusal(403, "forbidden_call_signal")
        over(call, viewer)
        rooms.close(call.id)
        messenger.changed(call.room, reason = null)
    }

    private fun joinedCall(viewer: Account, callId: String): Call {
        sweep()
        val call = calls[callId.lowercase()] ?: throw Refusal(404, "call_ended")
        if (viewer.id !in call.joined) throw Refusal(409, "call_not_joined")
        return call
    }

    private fun canEnd(call: Call, viewer: Account) =
        call.starter.id == viewer.id || call.room.members[viewer.id]?.role == RoomMemberRole.Owner

    /** Members whose lease ran out are out of the call; a call with nobody left is over. */
    private fun sweep() {
        val now = Instant.now()
        calls.values.toList().forEach { call ->
            val last = call.joined.values.lastOrNull()?.first ?: call.starter
            if (call.joined.values.removeAll { it.second.isBefore(now) }) {
                if (call.joined.isEmpty()) over(call, last)
                messenger.changed(call.room, reason = null)
            }
        }
    }

    /** The call is over: its record, a completed call of its length, goes to its room from [by], the last one in it. */
    private fun over(call: Call, by: Account) {
        calls.remove(call.id)
        val record = RoomMessageCall(Duration.between(call.startedAt, Instant.now()).seconds, incoming = false, media = call.media, outcome = RoomMessageCallOutcome.Completed)
        messenger.send(by, call.room.id, SendRoomMessage(clientRequestId = "call-${call.id}", text = ""), record)
    }

    private val Messenger.Room.isGroup get() = kind == RoomInfoKind.Group && purpose == RoomInfoPurpose.Group

    private companion object {
        val LEASE: Duration = Duration.ofSeconds(90)
    }
}

/**
 * Voice sessions with a room's agent: one live session an account; a new one supersedes it. The
 * access token asks the media room for the room's agent, which the LiveKit stand-in seats.
 */
class VoiceSessions(private val messenger: Messenger) {
    class Session(val id: String, val roomId: String, val requestId: String, val owner: Account, val trigger: life.lifeos.core.contracts.VoiceModeTrigger) {
        val startedAt: Instant = Instant.now()
        var endedAt: Instant? = null
        var endReason: VoiceSessionEndReason? = null

        fun render() = VoiceSession(
            durationSec = Duration.between(startedAt, endedAt ?: Instant.now()).toMillis() / 1000.0, endReason = endReason,
            endedAt = endedAt?.toString(), id = id, maxUntil = (startedAt + LIMIT).toString(), roomId = roomId,
            startedAt = startedAt.toString(), state = if (endedAt == null) VoiceSessionState.Active else VoiceSessionState.Ended, trigger = trigger,
        )
    }

    private val sessions = LinkedHashMap<String, Session>()
    private val chosen = HashMap<String, UpdateVoiceModeSettings>()

    private val samples: String? by lazy { System.getProperty("lifeos.stub.samples")?.let { VoiceSamples.serve(File(it), PITCHES) } }

    /** Each account's voice-mode choices, the stand-in agent's voices offered, each with a tone as its sample where samples are served. */
    fun settings(viewer: Account): VoiceModeSettings {
        val saved = chosen[viewer.id] ?: UpdateVoiceModeSettings(false, "", null, VOICES.first().id)
        val voices = VOICES.map { voice -> voice.copy(sample = samples?.let { "$it/voice-samples/${voice.id}.wav" }) }
        return VoiceModeSettings(saved.announceAgentMessages, defaultVoice = VOICES.first().id, instructions = saved.instructions, voice = saved.voice, voices = voices)
    }

    /** A voice not offered, or instructions past 1000 characters, are refused as the client expects. */
    fun save(viewer: Account, update: UpdateVoiceModeSettings): VoiceModeSettings {
        if (VOICES.none { it.id == update.voice } || update.instructions.trim().length > 1000) throw Refusal(422, "voice_mode_settings_invalid")
        chosen[viewer.id] = update.copy(instructions = update.instructions.trim(), realtime = null)
        return settings(viewer)
    }

    fun start(viewer: Account, roomId: String, request: StartVoiceSessionRequest, url: String): StartVoiceSessionResponse {
        val room = messenger.joined(viewer, roomId)
        val agent = room.agentMember ?: throw Refusal(409, "room_not_supported")
        val session = sessions.values.firstOrNull { it.requestId == request.clientRequestId && it.owner.id == viewer.id && it.endedAt == null }
            ?: Session(UUID.randomUUID().toString(), roomId, request.clientRequestId, viewer, request.trigger).also {
                active(viewer)?.finish(VoiceSessionEndReason.Superseded)
                sessions[it.id] = it
            }
        val dispatch = buildJsonObject { putJsonArray("agents") { add(buildJsonObject { put("agentName", agent.name) }) } }
        val token = mediaToken(viewer, "voice-${session.id}", buildJsonObject { put("roomConfig", dispatch) })
        return StartVoiceSessionResponse(
            VoiceSessionLimits(maxSessionSeconds = LIMIT.seconds.toDouble(), warnBeforeEndSeconds = 60.0),
            VoiceSessionMedia(roomName = "voice-${session.id}", token = token, url = url), session.render(),
        )
    }

    fun session(viewer: Account, id: String): Session =
        sessions[id]?.takeIf { it.owner.id == viewer.id } ?: throw Refusal(404, "voice_session_not_found")

    fun active(viewer: Account): Session? {
        sessions.values.filter { it.endedAt == null && Instant.now().isAfter(it.startedAt + LIMIT) }.forEach { it.finish(VoiceSessionEndReason.SessionLimit) }
        return sessions.values.lastOrNull { it.owner.id == viewer.id && it.endedAt == null }
    }

    fun end(viewer: Account, id: String, request: EndVoiceSessionRequest) {
        val session = session(viewer, id)
        if (session.endedAt == null) session.finish(request.reason?.let { VoiceSessionEndReason.of(it.raw) } ?: VoiceSessionEndReason.UserEnded)
    }

    fun status(viewer: Account, roomId: String): VoiceModeStatus {
        val room = messenger.joined(viewer, roomId)
        val available = room.agentMember != null
        return VoiceModeStatus(
            activeSession = active(viewer)?.render(), available = available, maxSessionSeconds = LIMIT.seconds.toDouble(),
            reason = if (available) null else VoiceModeUnavailableReason.RoomNotSupported,
        )
    }

    private fun Session.finish(reason: VoiceSessionEndReason) {
        endedAt = Instant.now()
        endReason = reason
    }

    private companion object {
        val LIMIT: Duration = Duration.ofMinutes(30)
        val VOICES = listOf(
            VoiceModeVoiceOption(VoiceModeVoiceOptionGender.Female, "alloy", listOf("en", "ru"), "Alloy"),
            VoiceModeVoiceOption(VoiceModeVoiceOptionGender.Male, "ember", listOf("en"), "Ember"),
            VoiceModeVoiceOption(null, "quartz", listOf("en", "ru"), "Quartz"),
        )
        val PITCHES = mapOf("alloy" to 440.0, "ember" to 330.0, "quartz" to 523.0)
    }
}

/**
 * The media rooms that the LiveKit stand-in joins: a socket's `join` frame seats it in a room, and
 * everyone there hears who else is in it, with their tracks, at every change; `data` frames pass to
 * the others. No sound or picture passes. A join that dispatches agents seats a stand-in for each
 * agent, which listens and says nothing (no speech engine here) and leaves with the last person.
 */
class MediaRooms {
    private class Seat(val socket: WebSocket?, val room: String, var member: JsonObject) {
        val identity get() = member.getValue("identity").jsonPrimitive.content
    }

    private val seats = ArrayList<Seat>()

    fun listener(): WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) = receive(webSocket, Json.parseToJsonElement(text).jsonObject)

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = leave(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = leave(webSocket)
    }

    @Synchronized
    private fun receive(socket: WebSocket, frame: JsonObject) {
        val seat = seats.firstOrNull { it.socket === socket }
        when (frame["type"]?.jsonPrimitive?.content) {
            "join" -> {
                val room = frame.getValue("room").jsonPrimitive.content
                val joining = Seat(socket, room, JsonObject(frame - "type" - "room" - "agents" + ("publications" to JsonArray(emptyList()))))
                seats.filter { it.room == room && it.identity == joining.identity }.forEach {
                    seats.remove(it)
                    it.socket?.send("""{"type":"replaced"}""")
                }
                seats += joining
                frame["agents"]?.jsonArray?.map { it.jsonPrimitive.content }?.forEach { name ->
                    if (seats.none { it.room == room && it.identity == "agent-$name" }) seats += Seat(null, room, agent(name))
                }
                changed(room)
            }
            "tracks" -> seat?.let {
                it.member = JsonObject(it.member + ("publications" to frame.getValue("publications")))
                changed(it.room)
            }
            "data" -> seat?.let { from -> seats.filter { it.room == from.room && it !== from }.forEach { it.socket?.send(frame.toString()) } }
        }
    }

    /** Ends [room] for everyone in it. */
    @Synchronized
    fun close(room: String) {
        seats.filter { it.room == room }.forEach { it.socket?.send("""{"type":"closed"}""") }
        seats.removeAll { it.room == room }
    }

    @Synchronized
    private fun leave(socket: WebSocket) {
        val seat = seats.firstOrNull { it.socket === socket } ?: return
        seats.remove(seat)
        if (seats.none { it.room == seat.room && it.socket != null }) seats.removeAll { it.room == seat.room }
        changed(seat.room)
    }

    /** Tells everyone in [room] who else is there. */
    private fun changed(room: String) {
        val present = seats.filter { it.room == room }
        present.forEach { seat ->
            val others = JsonArray(present.filter { it !== seat }.map { it.member })
            seat.socket?.send(JsonObject(mapOf("type" to JsonPrimitive("members"), "members" to others)).toString())
        }
    }

    private fun agent(name: String) = JsonObject(
        mapOf(
            "identity" to JsonPrimitive("agent-$name"), "name" to JsonPrimitive(name), "agent" to JsonPrimitive(true),
            "attributes" to JsonObject(mapOf("lifeos.voice.stage" to JsonPrimitive("listening"), "lifeos.voice.primary" to JsonPrimitive("1"))),
            "publications" to JsonArray(emptyList()),
        ),
    )
}

/**
 * A media-room access token as the LiveKit stand-in reads it: a JWT whose claims name the account and
 * the room, with [extra] claims beside them. Nothing verifies tokens here, so it is not signed.
 */
internal fun mediaToken(viewer: Account, room: String, extra: JsonObject): String {
    val claims = JsonObject(
        extra + buildJsonObject {
            put("sub", viewer.id)
            put("name", viewer.displayName)
            putJsonObject("video") { put("room", room); put("roomJoin", true) }
        },
    )
    val encoder = Base64.getUrlEncoder().withoutPadding()
    // A LiveKit server accepts only tokens signed with HS256 by its API secret, with the API key
    // in `iss`. This token has no `iss`, declares `alg` none and ends in an empty signature, so
    // only a reader that skips verification takes it.
    return listOf("""{"alg":"none","typ":"JWT"}""", claims.toString()).joinToString(".") { encoder.encodeToString(it.toByteArray()) } + "."
}

/**
 * Telegram one-to-one calls between users of the Telegram relay stand-in (`Telegram.kt`) whose LifeOS
 * accounts sign in here: a request rings the account linked to the called user, and the call's state,
 * the key exchange (the g_a hash, g_b, then g_a with the key's fingerprint) and the signalling bytes
 * pass between the two sides through the realtime stand-in. The one relay handed out, once the key is
 * confirmed, is this server, which passes the signalling between them. The Diffie-Hellman group is a prime made at first use.
 */
class TelegramCalls(private val realtime: Realtime, private val telegram: Telegram, private val origin: () -> String) {
    private class Side(val owner: Account, val account: String, val peer: String)

    private class Call(val id: String, val caller: Side, val callee: Side, val request: RequestTelegramCall) {
        var state: TelegramCallState = TelegramCallState.Requested
        var gA: String? = null
        var gB: String? = null
        var fingerprint: String? = null
        var startedAt: Instant? = null
        var endReason: TelegramCallEndReason? = null
    }

    private val calls = LinkedHashMap<String, Call>()
    private val prime by lazy { Base64.getEncoder().encodeToString(BigInteger.probablePrime(2048, SecureRandom()).toByteArray()) }

    fun dhConfig() = TelegramCallDhConfig(g = 3, p = prime, version = 1)

    fun current(viewer: Account, account: String): TelegramCurrentCall {
        val own = telegram.callSide(viewer, account)
        return TelegramCurrentCall(live().firstOrNull { it.caller.sameAs(viewer, own) || it.callee.sameAs(viewer, own) }?.seenBy(viewer))
    }

    fun request(viewer: Account, account: String, peer: String, input: RequestTelegramCall): TelegramCall {
        val (accountId, ownPeer) = telegram.callSide(viewer, account)
        calls.values.firstOrNull { it.request.clientRequestId == input.clientRequestId && it.caller.owner.id == viewer.id }?.let { return it.seenBy(viewer) }
        val (owner, calleeAccount) = telegram.linkedTo(peer).firstOrNull { it.first.id != viewer.id } ?: throw Refusal(409, "telegram_call_peer_unavailable")
        if (live().any { call -> listOf(call.caller, call.callee).any { it.peer == peer || it.peer == ownPeer } }) throw Refusal(409, "telegram_call_busy")
        val call = Call(UUID.randomUUID().toString(), Side(viewer, accountId, ownPeer), Side(owner, calleeAccount, peer), input)
        calls[call.id] = call
        tell(call)
        return call.seenBy(viewer)
    }

    fun received(viewer: Account, id: String) {
        val call = mine(viewer, id, callee = true)
        if (call.state == TelegramCallState.Requested) call.state = TelegramCallState.Ringing
        tell(call)
    }

    fun accept(viewer: Account, id: String, input: AcceptTelegramCall): TelegramCall {
        val call = mine(viewer, id, callee = true)
        if (call.state != TelegramCallState.Accepted) step(call, TelegramCallState.Requested, TelegramCallState.Ringing)
        call.gB = input.gB
        call.state = TelegramCallState.Accepted
        tell(call)
        return call.seenBy(viewer)
    }

    fun confirm(viewer: Account, id: String, input: ConfirmTelegramCall): TelegramCall {
        val call = mine(viewer, id, callee = false)
        if (call.state != TelegramCallState.Confirmed) step(call, TelegramCallState.Accepted)
        call.gA = input.gA
        call.fingerprint = input.keyFingerprint
        call.state = TelegramCallState.Confirmed
        call.startedAt = call.startedAt ?: Instant.now()
        tell(call)
        return call.seenBy(viewer)
    }

    fun discard(viewer: Account, id: String, input: DiscardTelegramCall): TelegramCall {
        val call = mine(viewer, id, callee = null)
        if (call.state != TelegramCallState.Ended) {
            call.state = TelegramCallState.Ended
            call.endReason = input.reason
            tell(call)
        }
        return call.seenBy(viewer)
    }

    fun heartbeat(viewer: Account, id: String): TelegramCall = mine(viewer, id, callee = null).seenBy(viewer)

    fun signal(viewer: Account, id: String, input: SendTelegramCallSignal) {
        val call = mine(viewer, id, callee = null)
        val other = if (call.caller.owner.id == viewer.id) call.callee else call.caller
        realtime.publish(listOf(other.owner.id), encode(TelegramCallSignalEvent.serializer(), TelegramCallSignalEvent(other.account, call.id, input.data)))
    }

    private fun live() = calls.values.filter { it.state != TelegramCallState.Ended }

    /** The call [id] of the viewer, as its callee, its caller, or either (null). */
    private fun mine(viewer: Account, id: String, callee: Boolean?): Call {
        val call = calls[id] ?: throw Refusal(404, "telegram_call_unknown")
        val sides = listOfNotNull(call.caller.takeIf { callee != true }, call.callee.takeIf { callee != false })
        if (sides.none { it.owner.id == viewer.id }) throw Refusal(404, "telegram_call_unknown")
        return call
    }

    private fun step(call: Call, vararg from: TelegramCallState) {
        if (call.state !in from) throw Refusal(409, "telegram_call_state")
    }

    private fun Side.sameAs(viewer: Account, own: Pair<String, String>) = owner.id == viewer.id && peer == own.second

    private fun Call.seenBy(viewer: Account): TelegramCall {
        val outgoing = caller.owner.id == viewer.id
        return TelegramCall(
            callId = id, direction = if (outgoing) TelegramCallDirection.Outgoing else TelegramCallDirection.Incoming, endReason = endReason,
            gA = gA, gAHash = request.gaHash, gB = gB, keyFingerprint = fingerprint, p2pAllowed = true, peer = if (outgoing) callee.peer else caller.peer,
            protocol = request.protocol, servers = if (fingerprint != null && state != TelegramCallState.Ended) listOf(relay()) else emptyList(),
            startedAt = startedAt?.toString(), state = state, video = request.video,
        )
    }

    private fun relay() = URI(origin()).let { TelegramCallServer(id = "1", ip = it.host, port = it.port.toLong(), stun = false, tcp = true, turn = false) }

    /** Each side hears the call as it sees it. */
    private fun tell(call: Call) = listOf(call.caller, call.callee).forEach {
        realtime.publish(listOf(it.owner.id), encode(TelegramCallUpdate.serializer(), TelegramCallUpdate(it.account, call.seenBy(it.owner))))
    }

    private fun <T> encode(serializer: KSerializer<T>, value: T) = contractJson.encodeToString(serializer, value).toByteArray()
}

internal fun StubServer.Call.telegramCallRoutes(calls: TelegramCalls): MockResponse? = with(server) {
    if (segments.firstOrNull() != "telegram") return null
    val account = if (segments.getOrNull(1) == "accounts") segments.getOrElse(2) { "" } else ""
    val rest = segments.drop(if (segments.getOrNull(1) == "accounts") 3 else 1)
    val method = request.method
    when {
        method == "GET" && rest == listOf("calls", "dh-config") -> viewer().let { json(calls.dhConfig()) }
        method == "GET" && rest == listOf("calls", "current") -> json(calls.current(viewer(), account))
        method == "POST" && rest.size == 3 && rest[0] == "dialogs" && rest[2] == "calls" -> json(calls.request(viewer(), account, rest[1], body<RequestTelegramCall>()))
        method != "POST" || rest.size != 3 || rest[0] != "calls" -> null
        rest[2] == "received" -> calls.received(viewer(), rest[1]).let { empty() }
        rest[2] == "accept" -> json(calls.accept(viewer(), rest[1], body<AcceptTelegramCall>()))
        rest[2] == "confirm" -> json(calls.confirm(viewer(), rest[1], body<ConfirmTelegramCall>()))
        rest[2] == "discard" -> json(calls.discard(viewer(), rest[1], body<DiscardTelegramCall>()))
        rest[2] == "heartbeat" -> json(calls.heartbeat(viewer(), rest[1]))
        rest[2] == "signals" -> calls.signal(viewer(), rest[1], body<SendTelegramCallSignal>()).let { empty() }
        else -> null
    }
}
