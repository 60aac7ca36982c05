package life.lifeos.core.designsystem

/**
 * How strongly a state layer tints on hover and on press, as opacities applied to the layer's
 * color.
 */
public enum class StateLayerTone(
    internal val hover: Float,
    internal val pressed: Float,
) {
    Control(hover = 0.08f, pressed = 0.14f),
    Row(hover = 0.06f, pressed = 0.10f),
    Notice(hover = 0.12f, pressed = 0.14f),
    /**
     * Pressing draws no tint, even while hovered, because the press strength takes precedence.
     */
    Hover(hover = 0.08f, pressed = 0f),
}
