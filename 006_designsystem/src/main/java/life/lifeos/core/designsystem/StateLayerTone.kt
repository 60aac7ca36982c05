package life.lifeos.core.designsystem

/**
 * How strongly a state layer tints on hover and on press, as opacities applied to the layer's
 * color.
 */
public enum class StateLayerTone(
    internal val hover: Float,
    internal val pressed: Float,
) {
    Control(hover = Opacity.stateHover, pressed = Opacity.statePressed),
    Row(hover = Opacity.stateRowHover, pressed = Opacity.stateRowPressed),
    Notice(hover = Opacity.stateNoticeHover, pressed = Opacity.statePressed),
    /**
     * Pressing draws no tint, even while hovered, because the press strength takes precedence.
     */
    Hover(hover = Opacity.stateHover, pressed = 0f),
}
