package life.lifeos.feature.callscreen

/** What filled the screen and where the other feed went. Decided once, read everywhere. */
internal class CallStage(
    val remoteVideo: RemoteVideo,
    val feed: Feed,
    val canSwap: Boolean,
) {
    /** Whether a picture fills the screen. */
    val showsPicture: Boolean
        get() = feed == Feed.Local || remoteVideo != RemoteVideo.None

    /** Whether the person the call is with is shown instead of a camera picture. */
    val showsAvatar: Boolean
        get() = feed == Feed.Remote && remoteVideo != RemoteVideo.Camera
}
