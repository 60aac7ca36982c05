package life.lifeos.core.glasses

// Gestures the glasses emit, with their raw string values.
enum class GlassesGesture(
    val raw: String,
) {
    Select("select"),
    Back("back"),
    /**
     * Shares its raw value with [GlassesAction.Capture], but mapping still depends on state.
     */
    Capture("capture"),
    CaptureHold("captureHold"),
}
