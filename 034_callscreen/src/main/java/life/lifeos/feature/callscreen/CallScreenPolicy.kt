package life.lifeos.feature.callscreen

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallMediaPath
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.calls.CallStateMessage
import life.lifeos.core.calls.RelayPicture
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.featurekit.groupcalls.CallPresence
import life.lifeos.core.livekitmedia.VideoSource
import life.lifeos.core.livekitmedia.VideoTile

/**
 * All the decisions of the call screen's feed and chrome, free of Compose so every one is
 * checkable by reading rather than by driving the UI.
 */
internal object CallScreenPolicy {
    /** How long a notice stays on screen. */
    private const val NOTICE_SECONDS = 8

    /** How long the controls survive without a touch, with a feed on screen. */
    private const val CONTROLS_IDLE_SECONDS = 4

    /** The idle time after which the controls leave. */
    val controlsIdle: Duration = CONTROLS_IDLE_SECONDS.seconds

    /**
     * Whatever feed the other side sent, decided from the carrier's own description of the
     * call and never from pixels arriving.
     *
     * A shared screen wins; otherwise a video call shows the remote camera unless the other
     * side said it switched it off.
     */
    fun remoteVideo(call: ActiveCall, hasTrack: Boolean): RemoteVideo = when {
        // No track means no feed, even when the call state announces a screen or camera; a share
        // said on the wire only shows once its track has arrived.
        !hasTrack -> RemoteVideo.None
        sharesScreen(call) -> RemoteVideo.Screen
        // A null remote description or camera flag counts as on; only an explicit false from the
        // other side hides the camera.
        call.media == CallMedia.Video && call.remote?.camera != false -> RemoteVideo.Camera
        else -> RemoteVideo.None
    }

    /** A remote screen share, announced either in the call state or on the relayed path. */
    fun sharesScreen(call: ActiveCall): Boolean =
        call.remote?.screen == true || call.relayVideo.remote?.screen == true

    /**
     * Where each feed goes and when the layout may be swapped at all.
     *
     * The local preview may take the place of the remote feed only while there is one and
     * the own camera is on.
     */
    fun stage(call: ActiveCall, remoteVideo: RemoteVideo, swapped: Boolean): CallStage {
        // The swapped wish is not cleared here: if the own camera goes off the remote feed
        // returns, and once the camera is back the preview takes the screen again without a new
        // tap.
        val canSwap = remoteVideo != RemoteVideo.None && call.camera
        return CallStage(
            remoteVideo = remoteVideo,
            feed = if (swapped && canSwap) Feed.Local else Feed.Remote,
            canSwap = canSwap,
        )
    }

    /**
     * Whether the remote feed has arrived, on whichever path carries it: the relayed picture
     * whenever the call is relayed, the direct track otherwise.
     */
    fun hasRemoteTrack(call: ActiveCall, directTrack: Boolean): Boolean =
        if (call.mediaPath == CallMediaPath.Relay) call.relayVideo.remote != null else directTrack

    /**
     * What the renderer is given for the remote feed: the participant the other end shares
     * its picture under.
     */
    fun remoteTile(call: ActiveCall): VideoTile? =
        call.relayVideo.remote?.let {
            // Told apart by what is said on the wire, never by whether a frame has arrived.
            VideoTile(it.participantId, if (it.screen) VideoSource.ScreenShare else VideoSource.Camera)
        }

    /** The local preview, tiled like the remote feed and mirrored as the relay says. */
    fun localTile(call: ActiveCall): VideoTile? =
        call.relayVideo.local?.let {
            // The preview is always tagged as a camera, since only the remote side's share can be
            // a screen.
            VideoTile(it.participantId, VideoSource.Camera, mirror = call.relayVideo.mirrorsLocal)
        }

    /**
     * Whether the screen must not turn dark for want of a touch. Only a running video call
     * that is not minimized holds it on; an audio call needs no screen.
     */
    fun keepsScreenOn(call: ActiveCall?): Boolean =
        call != null && call.media == CallMedia.Video && !call.isOver() && !call.minimized

    /**
     * Whether the whole-screen surface steps aside and the call is watched from the ringing
     * card instead: a ringing call on a regular screen. A minimized call is never that card.
     */
    fun ringsAsCard(call: ActiveCall?, regular: Boolean): Boolean =
        regular && call != null && !call.minimized && CallPresence.rings(call)

    /**
     * Where the call is. A minimized call asks for nothing, and neither does a call that
     * rings as a card; everything else takes a column on a regular screen and the window
     * otherwise.
     */
    fun placement(call: ActiveCall?, regular: Boolean): CallPlacement = when {
        // The card test comes before the regular check, so a ringing call on a regular screen gets
        // None rather than a column.
        call == null || call.minimized || ringsAsCard(call, regular) -> CallPlacement.None
        regular -> CallPlacement.Column
        else -> CallPlacement.Window
    }

    /** Whether the call owns a place on the screen at all. */
    fun coversScreen(call: ActiveCall?, regular: Boolean): Boolean =
        placement(call, regular) != CallPlacement.None

    /**
     * What the back gesture does while the call owns the screen.
     *
     * A call that cannot minimize answers the gesture with nothing: ending it is affordance,
     * never a reflex. A finished call answers with [BackAction.Dismiss]. Everything else
     * answers with [BackAction.Minimize].
     */
    fun backAction(call: ActiveCall?, regular: Boolean): BackAction = when {
        // Checked first, so back does nothing for a minimized or card call, even a finished one. A
        // non-null result here also implies the call is non-null.
        !coversScreen(call, regular) -> BackAction.None
        // Ahead of canMinimize, so a finished call is dismissed even when it could still minimize.
        call != null && call.isOver() -> BackAction.Dismiss
        call != null && call.canMinimize -> BackAction.Minimize
        else -> BackAction.None
    }

    /**
     * Whether the controls leave, so the feed shows on its own.
     *
     * Only once there is a feed, so a call still ringing keeps its controls; only while the
     * call is active, and never while a notice is up.
     */
    fun hidesControls(call: ActiveCall, remoteVideo: RemoteVideo): Boolean =
        remoteVideo != RemoteVideo.None && call.phase is ActiveCall.Phase.Active && call.notice == null

    /**
     * How long on screen, or null to stay up. A lost microphone stays; every other notice
     * leaves after a fixed time.
     */
    fun noticeLifetime(notice: CallNotice): Duration? =
        if (notice == CallNotice.MicrophoneLost) null else NOTICE_SECONDS.seconds
}
