/*
 * Stand-in for the LiveKit FFI client (package life.lifeos.core.livekitffi), the binding of
 * LiveKit's native client library; neither that library nor a LiveKit server can be had here.
 * Only the members 011_livekitmedia calls.
 *
 * Connecting opens a websocket to the room server at the access URL (the stubs server's media
 * rooms) and joins the room that the token names: who is in the room and which tracks they publish or
 * mute, and the data they send, reach every connection of the room, and a second connection with the
 * same identity replaces the first. No sound or picture goes over it: remote tracks have no frames,
 * and a local camera's frames reach only this program's own views.
 */
package life.lifeos.core.livekitffi

import java.nio.file.Path
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import life.lifeos.core.observability.Logger
import livekit.proto.IceTransportType
import livekit.proto.RtcConfig
import livekit.proto.TrackPublishOptions
import livekit.proto.TrackSource

/** A refused FFI request; [code] is machine-readable. */
class FfiFailure(val code: String, detail: String? = null) : Exception(listOfNotNull(code, detail).joinToString(": "))

/** The loaded client. The stand-in loads nothing from [load]'s directory. */
class LiveKitFfi private constructor() {
    companion object {
        fun load(directory: Path, logger: Logger): LiveKitFfi {
            logger.info("livekit_ffi_stand_in", mapOf("directory" to directory.toString()))
            return LiveKitFfi()
        }
    }
}

class FfiRoomAccess(val url: String, val token: String, val rtc: RtcConfig?)

/** What a room reports to its connection. */
sealed interface FfiRoomSignal {
    data object Changed : FfiRoomSignal
    data object Reconnecting : FfiRoomSignal
    data object Reconnected : FfiRoomSignal
    data class Disconnected(val reason: String) : FfiRoomSignal
    class Data(val topic: String, val payload: ByteArray) : FfiRoomSignal
    class Text(val stream: FfiTextStream) : FfiRoomSignal
}

/** A received text stream; [error] is set when it broke off. */
class FfiTextStream(
    val id: String,
    val text: String,
    val done: Boolean,
    val error: String?,
    val attributes: Map<String, String>,
)

/** A participant as one connection sees it. */
class FfiParticipant(
    val identity: String,
    val name: String,
    val local: Boolean,
    val agent: Boolean,
    val speaking: Boolean,
    val attributes: Map<String, String>,
    val publications: List<FfiPublication>,
) {
    /** The unmuted publication of [source], if any. */
    fun live(source: TrackSource): FfiPublication? = publications.firstOrNull { it.source == source && !it.muted }
}

/** [track] is the handle a viewer opens a stream on. */
class FfiPublication(val sid: String, val source: TrackSource, val track: Long?, internal val muted: Boolean)

/** A track made on this device, to publish. */
class FfiLocalTrack internal constructor(internal val handle: Long) {
    @Volatile internal var closed = false

    fun close() {
        closed = true
        VideoStreams.drop(handle)
    }
}

/** One connection to a room. */
class FfiRoom private constructor(private val link: RoomSocket) {
    fun participants(): List<FfiParticipant> = listOf(link.local.seenBy(local = true)) + link.others

    fun publish(track: FfiLocalTrack, options: TrackPublishOptions) {
        if (track.closed) throw FfiFailure("publish_failed", "track_closed")
        link.local.publications += Publication("TR_${Handles.next()}", options.source, track)
        link.announce()
    }

    /** Whether [track] is published here as [source]; only then is its mute set. */
    fun mute(track: FfiLocalTrack, source: TrackSource, muted: Boolean): Boolean {
        val publication = link.local.publications.firstOrNull { it.track == track && it.source == source } ?: return false
        publication.muted = muted
        link.announce()
        return true
    }

    /** Delivers [payload] to every other participant of the room. */
    suspend fun send(topic: String, payload: ByteArray) {
        if (!link.open) throw FfiFailure("send_failed", "not_connected")
        link.send(buildJsonObject { put("type", "data"); put("topic", topic); put("payload", Base64.getEncoder().encodeToString(payload)) })
    }

    suspend fun disconnect() {
        link.close()
    }

    /** Calls [method] on [destination]; no participant answers calls here. */
    suspend fun performRpc(destination: String, method: String, payload: String): String {
        if (participants().none { it.identity == destination }) throw FfiFailure("rpc_failed", "destination_absent")
        throw FfiFailure("rpc_failed", "unsupported_method $method")
    }

    companion object {
        /** Joins the room named in [FfiRoomAccess.token]; [onSignal] gets the room's reports. */
        suspend fun connect(
            ffi: LiveKitFfi,
            access: FfiRoomAccess,
            textTopics: Set<String> = emptySet(),
            onSignal: (FfiRoomSignal) -> Unit,
        ): FfiRoom {
            if (access.url.isBlank()) throw FfiFailure("connect_failed", "url_missing")
            // Relay-only with no relay to use leaves no way to reach the room.
            if (access.rtc?.iceTransportType == IceTransportType.TRANSPORT_RELAY && access.rtc.iceServers.isEmpty()) {
                throw FfiFailure("connect_failed", "no_relay")
            }
            // Past this check the ICE servers and transport type go unused, because only a
            // websocket is opened; LiveKit's client hands them to WebRTC to reach the room's
            // media.
            return FfiRoom(RoomSocket.join(access.url, Grant.of(access.token), onSignal))
        }
    }
}

/** The platform's microphone and speaker. */
class FfiPlatformAudio private constructor() : AutoCloseable {
    @Volatile private var microphone: String? = null
    @Volatile private var speaker: String? = null

    /**
     * The track gets only a fresh handle, with nothing recorded for it, unlike a LiveKit
     * microphone track, which carries captured sound.
     */
    fun microphone(): FfiLocalTrack = FfiLocalTrack(Handles.next())

    /** The sound lines of this machine. */
    fun devices(): FfiAudioDevices = FfiAudioDevices(lines(TargetDataLine::class.java), lines(SourceDataLine::class.java))

    fun useMicrophone(id: String, recording: Boolean) {
        if (devices().microphones.none { it.id == id }) throw FfiFailure("device_missing", id)
        microphone = id
    }

    fun useSpeaker(id: String) {
        if (devices().speakers.none { it.id == id }) throw FfiFailure("device_missing", id)
        speaker = id
    }

    override fun close() {
        microphone = null
        speaker = null
    }

    private fun lines(kind: Class<out javax.sound.sampled.DataLine>): List<FfiAudioDevice> =
        javax.sound.sampled.AudioSystem.getMixerInfo()
            .filter { javax.sound.sampled.AudioSystem.getMixer(it).isLineSupported(javax.sound.sampled.Line.Info(kind)) }
            .map { FfiAudioDevice(it.name, it.description.ifBlank { it.name }) }

    companion object {
        fun open(ffi: LiveKitFfi): FfiPlatformAudio = FfiPlatformAudio()
    }
}

private typealias TargetDataLine = javax.sound.sampled.TargetDataLine
private typealias SourceDataLine = javax.sound.sampled.SourceDataLine

class FfiAudioDevices(val microphones: List<FfiAudioDevice>, val speakers: List<FfiAudioDevice>)

class FfiAudioDevice(val id: String, val name: String)

/** A video source fed with captured frames; viewers of its [track] get them as RGBA. */
class FfiVideoSource private constructor(val width: Int, val height: Int) {
    val track = FfiLocalTrack(Handles.next())

    fun capture(frame: I420Frame) {
        if (!track.closed) VideoStreams.deliver(track.handle, frame)
    }

    companion object {
        fun open(ffi: LiveKitFfi, width: Int, height: Int): FfiVideoSource = FfiVideoSource(width, height)
    }
}

/** Frames of one track, handed to [onFrame] until [close]. */
class FfiVideoStream private constructor(private val track: Long, internal val onFrame: (RgbaFrame) -> Unit) {
    fun close() {
        VideoStreams.remove(track, this)
    }

    companion object {
        fun open(ffi: LiveKitFfi, track: Long, onFrame: (RgbaFrame) -> Unit): FfiVideoStream =
            FfiVideoStream(track, onFrame).also { VideoStreams.add(track, it) }
    }
}

class RgbaFrame(val width: Int, val height: Int, val pixels: ByteArray, val rotation: Int)

class FramePlane private constructor(internal val data: java.nio.ByteBuffer, internal val stride: Int) {
    companion object {
        fun of(buffer: java.nio.ByteBuffer, stride: Int): FramePlane = FramePlane(buffer.duplicate(), stride)
    }
}

/** Planes are Y, U, V; U and V are half size in both directions. */
class I420Frame(
    val width: Int,
    val height: Int,
    val planes: List<FramePlane>,
    val rotation: Int,
    val timestampMicros: Long,
) {
    /** BT.601 limited range to RGBA. */
    internal fun rgba(): RgbaFrame {
        val (y, u, v) = planes
        val pixels = ByteArray(width * height * 4)
        for (row in 0 until height) for (col in 0 until width) {
            val luma = 298 * ((y.data.get(row * y.stride + col).toInt() and 0xff) - 16)
            val cb = (u.data.get(row / 2 * u.stride + col / 2).toInt() and 0xff) - 128
            val cr = (v.data.get(row / 2 * v.stride + col / 2).toInt() and 0xff) - 128
            val at = (row * width + col) * 4
            pixels[at] = channel(luma + 409 * cr)
            pixels[at + 1] = channel(luma - 100 * cb - 208 * cr)
            pixels[at + 2] = channel(luma + 516 * cb)
            pixels[at + 3] = -1
        }
        return RgbaFrame(width, height, pixels, rotation)
    }

    private fun channel(scaled: Int): Byte = ((scaled + 128) shr 8).coerceIn(0, 255).toByte()
}

private object Handles {
    private val last = AtomicLong()

    fun next(): Long = last.incrementAndGet()
}

/** Open video streams by track handle. */
private object VideoStreams {
    private val open = ConcurrentHashMap<Long, CopyOnWriteArrayList<FfiVideoStream>>()

    fun add(track: Long, stream: FfiVideoStream) {
        open.getOrPut(track) { CopyOnWriteArrayList() } += stream
    }

    fun remove(track: Long, stream: FfiVideoStream) {
        open[track]?.remove(stream)
    }

    fun drop(track: Long) {
        open.remove(track)
    }

    fun deliver(track: Long, frame: I420Frame) {
        val viewers = open[track]?.takeIf { it.isNotEmpty() } ?: return
        val converted = frame.rgba()
        viewers.forEach { it.onFrame(converted) }
    }
}

/** What the access token grants: the claims of its JWT payload; the signature is not checked. */
private class Grant(
    val identity: String, val name: String, val room: String, val agent: Boolean, val attributes: Map<String, String>,
    val agents: List<String> = emptyList(),
) {
    companion object {
        fun of(token: String): Grant {
            val claims = try {
                val payload = token.split('.').getOrNull(1) ?: error("not a JWT")
                // Any readable payload is taken at its word, whereas a LiveKit server refuses a
                // token whose signature doesn't match its API secret.
                Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(payload.trimEnd('=')))).jsonObject
            } catch (failure: IllegalArgumentException) {
                throw FfiFailure("connect_failed", "token_unreadable")
            } catch (failure: IllegalStateException) {
                throw FfiFailure("connect_failed", "token_unreadable")
            }
            val identity = claims.text("sub") ?: throw FfiFailure("connect_failed", "identity_missing")
            val room = (claims["video"] as? JsonObject)?.text("room") ?: throw FfiFailure("connect_failed", "room_missing")
            val attributes = (claims["attributes"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content }.orEmpty()
            val agents = ((claims["roomConfig"] as? JsonObject)?.get("agents") as? kotlinx.serialization.json.JsonArray)
                ?.mapNotNull { (it as? JsonObject)?.text("agentName") }.orEmpty()
            return Grant(identity, claims.text("name") ?: identity, room, claims.text("kind") == "agent", attributes, agents)
        }

        private fun JsonObject.text(key: String): String? = (this[key] as? kotlinx.serialization.json.JsonPrimitive)?.content
    }
}

private class Publication(val sid: String, val source: TrackSource, val track: FfiLocalTrack) {
    @Volatile var muted = false
}

/** This connection's own participant. */
private class Member(val grant: Grant) {
    val publications = CopyOnWriteArrayList<Publication>()

    fun seenBy(local: Boolean) = FfiParticipant(
        identity = grant.identity,
        name = grant.name,
        local = local,
        agent = grant.agent,
        // No sound is analysed here, so nobody is heard speaking.
        speaking = false,
        attributes = grant.attributes,
        publications = publications.map { FfiPublication(it.sid, it.source, it.track.handle, it.muted) },
    )
}

/**
 * The websocket to the room server. Frames are JSON: this side sends `join`, `tracks` and `data`;
 * the server sends `members` (everyone else in the room) on every change, `data`, `replaced` and `closed`.
 */
private class RoomSocket(val local: Member, private val onSignal: (FfiRoomSignal) -> Unit) : WebSocketListener() {
    @Volatile var others: List<FfiParticipant> = emptyList()
    @Volatile var open = false
    private val joined = CompletableFuture<Unit>()
    private lateinit var socket: WebSocket

    fun announce() = send(buildJsonObject {
        put("type", "tracks")
        put("publications", buildJsonArray {
            local.publications.forEach { add(buildJsonObject { put("sid", it.sid); put("source", it.source.name); put("muted", it.muted) }) }
        })
    })

    fun send(frame: JsonObject) {
        if (open) socket.send(frame.toString())
    }

    fun close() {
        open = false
        socket.close(1000, null)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val grant = local.grant
        webSocket.send(buildJsonObject {
            put("type", "join")
            put("room", grant.room)
            put("identity", grant.identity)
            put("name", grant.name)
            put("agent", grant.agent)
            put("attributes", JsonObject(grant.attributes.mapValues { JsonPrimitive(it.value) }))
            put("agents", JsonArray(grant.agents.map(::JsonPrimitive)))
        }.toString())
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val frame = Json.parseToJsonElement(text).jsonObject
        when (frame["type"]?.jsonPrimitive?.content) {
            "members" -> {
                others = frame.getValue("members").jsonArray.map { participant(it.jsonObject) }
                open = true
                joined.complete(Unit)
                signal(FfiRoomSignal.Changed)
            }
            "data" -> signal(
                FfiRoomSignal.Data(frame.getValue("topic").jsonPrimitive.content, Base64.getDecoder().decode(frame.getValue("payload").jsonPrimitive.content)),
            )
            "replaced", "closed" -> {
                open = false
                signal(FfiRoomSignal.Disconnected(if (frame.getValue("type").jsonPrimitive.content == "closed") "ROOM_CLOSED" else "DUPLICATE_IDENTITY"))
            }
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        joined.completeExceptionally(t)
        // A dropped socket ends the room at once: nothing here tries again or reports Reconnecting
        // or Reconnected, whereas LiveKit's client first tries to resume a lost connection.
        if (open) signal(FfiRoomSignal.Disconnected("CONNECTION_LOST"))
        open = false
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    private fun participant(member: JsonObject) = FfiParticipant(
        identity = member.text("identity"),
        name = member.text("name"),
        local = false,
        agent = member["agent"]?.jsonPrimitive?.boolean == true,
        speaking = false,
        attributes = (member["attributes"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content }.orEmpty(),
        // Remote tracks carry no frames here, so they have no handle to view.
        publications = (member["publications"] as? JsonArray).orEmpty().map {
            val publication = it.jsonObject
            FfiPublication(publication.text("sid"), TrackSource.valueOf(publication.text("source")), null, publication["muted"]?.jsonPrimitive?.boolean == true)
        },
    )

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    /** Reports run one at a time on one thread, never inside the caller's call. */
    private fun signal(signal: FfiRoomSignal) {
        reports.execute { onSignal(signal) }
    }

    companion object {
        private val reports = Executors.newSingleThreadExecutor { Thread(it, "livekit-stand-in").apply { isDaemon = true } }
        private val client = OkHttpClient()

        fun join(url: String, grant: Grant, onSignal: (FfiRoomSignal) -> Unit): RoomSocket {
            val link = RoomSocket(Member(grant), onSignal)
            link.socket = try {
                client.newWebSocket(Request.Builder().url(url).build(), link)
            } catch (failure: IllegalArgumentException) {
                throw FfiFailure("connect_failed", "url_unreadable")
            }
            try {
                link.joined.get(CONNECT_SECONDS, TimeUnit.SECONDS)
            } catch (failure: Exception) {
                link.socket.cancel()
                throw FfiFailure("connect_failed", failure.cause?.message ?: "timeout")
            }
            return link
        }

        const val CONNECT_SECONDS = 10L
    }
}
