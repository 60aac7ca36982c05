package life.lifeos.core.glasses

/**
 * Maps a glasses gesture to an action.
 *
 * The rules:
 *  - `captureHold` always means "toggle camera".
 *  - `select`: nothing while the display is showing; otherwise capture if the glasses are on,
 *    else toggle the camera.
 *  - `back`: toggle the camera only when the display is not showing and the glasses are on.
 *  - `capture`: take a photo only when the glasses are on.
 *
 * A `null` result means the gesture has no action in the current state.
 */
object GlassesGestures {
    fun action(
        gesture: GlassesGesture,
        displayShowing: Boolean,
        glassesOn: Boolean,
    ): GlassesAction? =
        when (gesture) {
            // The only gesture that acts while the display is showing and the glasses are off.
            GlassesGesture.CaptureHold -> GlassesAction.ToggleCamera
            // Example: a select with nothing showing gives ToggleCamera when glasses are off,
            // Capture when on.
            GlassesGesture.Select -> if (displayShowing) null else if (glassesOn) GlassesAction.Capture else GlassesAction.ToggleCamera
            GlassesGesture.Back -> if (!displayShowing && glassesOn) GlassesAction.ToggleCamera else null
            GlassesGesture.Capture -> if (glassesOn) GlassesAction.Capture else null
        }
}
