package life.lifeos.core.maps

/** Which map interactions this surface supports. */
internal data class LiveMapControls(
    val scroll: Boolean,
    val zoom: Boolean,
    val zoomButtons: Boolean,
    val rotate: Boolean,
    val tilt: Boolean,
    val compass: Boolean,
    val minZoom: Double,
    val maxZoom: Double,
    val maxTilt: Double,
) {
    companion object {
        /**
         * Every interaction is enabled; a data-class copy() can turn single ones off.
         */
        val default = LiveMapControls(
            scroll = true,
            zoom = true,
            zoomButtons = true,
            rotate = true,
            tilt = true,
            compass = true,
            minZoom = 3.0,
            maxZoom = 19.0,
            maxTilt = 60.0,
        )

        /** The breathing room, in logical pixels, around a trail framed into the view. */
        const val FRAME_PADDING: Double = 80.0

        /** Whether the compass stands for an orientation off the defaults. */
        fun compassShown(bearing: Double, tilt: Double): Boolean =
            minOf(kotlin.math.abs(bearing % 360.0), 360.0 - kotlin.math.abs(bearing % 360.0)) >
                /**
                 * Kotlin's % keeps the dividend's sign, hence abs; taking the shorter way round
                 * makes 359.95 and -359.95 both read as 0.05 off north, so the map counts as
                 * level.
                 */
                LEVEL_DEGREES || tilt > LEVEL_DEGREES

        /** Whether the view reframes itself when the viewport changes; a view moved away is left as it is. */
        fun reframesOnResize(away: Boolean): Boolean = !away

        /** Whether showing the whole trail is offered after a camera move. A gesture or a zoom button
         *  leaves the framing, framing the whole trail hides the offer, and a reset to north keeps what
         *  was shown. */
        fun showAllAfter(move: CameraMove, shown: Boolean): Boolean = when (move) {
            CameraMove.Gesture -> true
            CameraMove.ZoomButton -> true
            CameraMove.ShowAll -> false
            // Turning to north changes only the bearing, so the offer stays as it was.
            CameraMove.ResetNorth -> shown
        }

        /** Below this angle the map reads as level, and the compass stands alone. */
        private const val LEVEL_DEGREES: Double = 0.1
    }
}
