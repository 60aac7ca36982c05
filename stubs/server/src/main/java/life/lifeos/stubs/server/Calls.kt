// Local stand-in for the program's server: one-to-one calls in direct rooms. An invite rings the
// room's other member; accept, decline, hang-up, SDP and ICE signals are relayed to the other side
// through the realtime stand-in, as the client's call centre sends and reads them, and
// `/calls/current` answers from the calls placed here. It carries no media and hands out no ICE or
// relay servers: two devices on this machine reach each other on loopback.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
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
import life.lifeos.core.contracts.CurrentCallPhase
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse

class Calls(private val messenger: Messenger, private val realtime: Realtime) {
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
    when {
        at("POST", "rooms", "*", "calls") -> json(calls.invite(viewer(), segments[1], body<CallSignal>()))
        at("POST", "calls", "*", "signals") -> text(calls.signal(viewer(), segments[1], body<CallSignal>()))
        at("POST", "calls", "*", "keepalive") -> json(calls.keepalive(viewer(), segments[1]))
        at("GET", "calls", "current") -> json(calls.current(viewer()))
        else -> null
    }
}
