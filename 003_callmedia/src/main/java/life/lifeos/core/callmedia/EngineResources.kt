package life.lifeos.core.callmedia

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCRtpSender
import dev.onvoid.webrtc.RTCRtpTransceiver

/**
 * Owns the call's engine handles and hands out the steps that release them.
 * The inbound feeds are torn down before the receive handles they observe.
 *
 * Threading: registration and release are synchronized on this instance.
 * [releaseSteps] only snapshots and clears under the lock — the returned steps close the
 * snapshot, not the live, cleared state, so they run safely after the lock is released.
 */
internal class EngineResources {
    /**
     * Set outside the lock; releaseSteps reads each one once into a local, so a step never sees a
     * later write.
     */
    @Volatile var sound: CallSound? = null
    @Volatile var factory: PeerConnectionFactory? = null
    @Volatile var connection: RTCPeerConnection? = null
    @Volatile var steps: SdpSteps? = null
    @Volatile var localAudio: LocalAudio? = null
    @Volatile var localVideo: LocalVideo? = null
    @Volatile var stateChannel: RTCDataChannel? = null

    /**
     * These lists are only read or changed while holding this instance's lock.
     */
    private val senders = mutableListOf<RTCRtpSender>()
    private val transceivers = mutableListOf<RTCRtpTransceiver>()
    private val remoteFeeds = mutableListOf<WebRtcVideoFeed>()
    private var released = false

    /** Track a local sender for release. */
    @Synchronized
    fun sending(sender: RTCRtpSender) {
        senders += sender
    }

    /**
     * Register a negotiated [transceiver], building its remote-video feed by [feed]
     * as one atomic step. Returns the built feed, or null when this owner is already
     * released (the transceiver is then disposed) or [feed] builds none. The transceiver
     * is registered before the feed is built, so a feed build that throws still leaves its
     * transceiver owned for release — an early exit cannot orphan the native handle.
     */
    @Synchronized
    fun receiving(
        transceiver: RTCRtpTransceiver,
        feed: () -> WebRtcVideoFeed?,
    ): WebRtcVideoFeed? {
        // A transceiver refused here is never listed, so this dispose is the only release it gets.
        if (released) {
            transceiver.dispose()
            return null
        }
        transceivers += transceiver
        // When feed builds nothing, the transceiver stays registered and is still disposed at
        // release.
        return feed()?.also { remoteFeeds += it }
    }

    /**
     * Snapshot every handle and clear the owner, returning the teardown steps to run.
     * The steps close the snapshot — references captured under the lock — so they execute
     * safely after [clear] drops the live fields.
     */
    @Synchronized
    fun releaseSteps(releaseAudio: () -> Unit): List<TeardownStep> {
        released = true // fence receiving before the snapshot
        val feeds = remoteFeeds.toList()
        val localSenders = senders.toList()
        val parts = transceivers.toList()
        val channel = stateChannel
        val pc = connection
        val audio = localAudio
        val video = localVideo
        val engine = factory
        val task = sound
        // Clearing means a second call snapshots only nulls and empty lists, so no handle appears
        // in two returned lists.
        clear()
        // Order matters: the camera stops before anything is disposed, the feeds close before the
        // transceivers, the connection closes before the audio and video, and the factory goes
        // after them all.
        return listOf(
            nativeStep("camera") { video?.stop() },
            nativeStep("video_feeds") { feeds.forEach { it.close() } },
            nativeStep("state_channel") { channel?.let { release(it) } },
            nativeStep("senders") { localSenders.forEach(RTCRtpSender::dispose) },
            nativeStep("transceivers") { parts.forEach(RTCRtpTransceiver::dispose) },
            nativeStep("connection") { pc?.close() },
            nativeStep("audio") { audio?.dispose() },
            nativeStep("video") { video?.dispose() },
            nativeStep("factory") { engine?.dispose() },
            nativeStep("sound") { task?.dispose() },
            TeardownStep("audio_session", releaseAudio),
        )
    }

    private fun clear() {
        senders.clear()
        transceivers.clear()
        remoteFeeds.clear()
        stateChannel = null
        connection = null
        steps = null
        localAudio = null
        localVideo = null
        factory = null
        sound = null
    }

    private fun release(channel: RTCDataChannel) {
        channel.unregisterObserver()
        channel.close()
        channel.dispose()
    }
}
