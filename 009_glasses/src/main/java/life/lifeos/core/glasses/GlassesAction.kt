package life.lifeos.core.glasses

/**
 * A user action delivered from the glasses UI back to the controller.
 *
 * These are *intents*, not direct commands — the controller decides what they mean in context
 * ("toggleCamera" starts or stops the stream based on the current state, not a blind "turn off").
 *
 * The [raw] strings are the external wire values. Do not rename or translate them.
 */
enum class GlassesAction(val raw: String) {
    /** Start the camera stream if off, stop it if on. */
    ToggleCamera("toggleCamera"),

    /// Take a photo.
    Capture("capture"),

    /// Close the display session.
    End("end"),

    /// Acknowledge a capture feedback screen.
    Dismiss("dismiss"),
}
