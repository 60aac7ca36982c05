// Local stand-in for the program's server: one-to-one calls in direct rooms. An invite rings the
// room's other member; accept, decline, hang-up, SDP and ICE signals are relayed to the other side
// through the realtime stand-in, as the client's call centre sends and reads them, and
// `/calls/current` answers from the calls placed here. It carries no media and hands out no ICE or
// relay servers: two devices on this machine reach each other on loopback.
// Group calls in people groups and voice sessions in agent rooms are held here too; their media
// rooms are those of the LiveKit stand-in (stubs/livekit), which the access tokens minted here name.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.KSerializer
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
import life.lifeos.core.contracts.CurrentCall
import life.lifeos.core.contracts.CurrentCallEnvelope
import life.lifeos.core.contracts.ActiveGroupCall
import life.lifeos.core.contracts.ActiveVoiceSessionResponse
import life.lifeos.core.contracts.CurrentCallPhase
import life.lifeos.core.contracts.EndVoiceSessionRequest
import life.lifeos.core.contracts.GroupCallJoin
import life.lifeos.core.contracts.GroupCallKeepalive
import life.lifeos.core.contracts.GroupCallParticipant
import life.lifeos.core.contracts.GroupCallStart
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.StartVoiceSessionRequest
import life.lifeos.core.contracts.StartVoiceSessionResponse
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceModeUnavailableReason
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.contracts.VoiceSessionLimits
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.contracts.VoiceSessionState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse

class Calls(private val messenger: Messenger, private val realtime: Realtime) {
    val groups = GroupCalls(messenger)
    val voice = VoiceSessions(messenger)

    private class Call(
        val id: String, val roomId: String, val media: CallMedia, val caller: Account, val callee: Account,
        var phase: CurrentCallPhase, var expires: Instant,
    ) {
        fun peerOf(viewer: Account) = if (viewer.id == caller.id) callee else caller
    }

    private val calls = LinkedHashMap<String, Call>()

    fun invite(viewer: Account, roomId: String, signal: CallSignal): CallInviteReply {
        val invite = signal as? CallSignalInvite ?: throw Refusal(400, "bad_request")
        val room = messenger.joined(viewer, roomId)
        if (room.purpose != RoomInfoPurpose.Direct) throw Refusal(409, "call_not_direct")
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
                call.expires = Instant.now() + LIVE
                // The callee's other devices learn that it was answered elsewhere.
                if (!repeated) relay(listOf(peer, viewer), signal)
                encode(CallAcceptReply.serializer(), CallAcceptReply(callId, call.expires.toString(), emptyList(), repeated = repeated))
            }
            is CallSignalReject, is CallSignalEnd -> {
                calls.remove(call.id)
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
        val over = calls.values.filter { it.expires.isBefore(Instant.now()) }
        over.forEach { calls.remove(it.id); relay(listOf(it.caller, it.callee), CallSignalEnd(it.id)) }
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
        else -> null
    }
}

/**
 * Group calls of people groups, one at a time in a room. Whoever started it, or owns the group, may
 * end it for everyone; the call ends by itself once its last member leaves or stops keeping alive.
 */
class GroupCalls(private val messenger: Messenger) {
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
        if (call.joined.isEmpty()) calls.remove(call.id)
        messenger.changed(call.room, reason = null)
    }

    fun end(viewer: Account, callId: String) {
        val call = joinedCall(viewer, callId)
        if (!canEnd(call, viewer)) throw Refusal(403, "forbidden_call_signal")
        calls.remove(call.id)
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
            if (call.joined.values.removeAll { it.second.isBefore(now) }) {
                if (call.joined.isEmpty()) calls.remove(call.id)
                messenger.changed(call.room, reason = null)
            }
        }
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
    }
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
    return listOf("""{"alg":"none","typ":"JWT"}""", claims.toString()).joinToString(".") { encoder.encodeToString(it.toByteArray()) } + "."
}
