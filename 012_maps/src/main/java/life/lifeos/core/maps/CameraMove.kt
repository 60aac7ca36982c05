package life.lifeos.core.maps

/** How the camera came to move, which decides whether the view stands free of its own framing. */
internal enum class CameraMove {
    /** A pan, pinch, rotation or tilt by hand. */
    Gesture,

    /** The plus and minus buttons. */
    ZoomButton,

    /** Framed the whole trail itself. */
    ShowAll,

    /** Took the bearing back to north. */
    ResetNorth,
}
