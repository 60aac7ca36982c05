package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.video.VideoCaptureCapability
import kotlin.math.abs

/** Picks the capture capability closest to 720p30 from what the camera actually offers. */
internal object CaptureFormats {
    private const val WIDTH = 1280
    private const val HEIGHT = 720
    private const val FPS = 30
    private const val SMOOTH_FPS = 24

    val wanted = VideoCaptureCapability(WIDTH, HEIGHT, FPS)

    /**
     * The offered capability nearest 1280x720@30: smooth (>= 24 fps) formats first, then
     * closest area, then closest frame rate. Falls back to the ideal itself when the
     * enumeration came back empty.
     */
    fun closest(offered: List<VideoCaptureCapability>): VideoCaptureCapability {
        val area = WIDTH * HEIGHT
        // Example: 1920x1080@30 is 1,152,000 pixels off the 921,600 target, yet it beats
        // 1280x720@15 because formats under 24 fps sort last. On a tie the earlier offered format
        // wins.
        return offered.minWithOrNull(
            compareBy(
                { it.frameRate < SMOOTH_FPS },
                { abs(it.width * it.height - area) },
                { abs(it.frameRate - FPS) },
            ),
        ) ?: wanted
    }
}
