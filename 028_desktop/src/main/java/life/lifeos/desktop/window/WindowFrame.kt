package life.lifeos.desktop.window

import androidx.compose.ui.unit.DpSize
import life.lifeos.core.designsystem.LayoutMetrics
import java.awt.Dimension
import kotlin.math.roundToInt

/** The minimum and initial window sizes, taken from the design system's layout metrics. */
object WindowFrame {
    /**
     * FrameRestore truncates this to whole dp as the floor for saved sizes. awtMinimum rounds it
     * to the nearest unit instead.
     */
    val minimum: DpSize = DpSize(
        LayoutMetrics.windowMinWidth,
        LayoutMetrics.windowMinHeight,
    )
    val initial: DpSize = DpSize(
        LayoutMetrics.windowDefaultWidth,
        LayoutMetrics.windowDefaultHeight,
    )

    /** The native minimum the shell hands AWT, from the designsystem floor. */
    fun awtMinimum(): Dimension =
        Dimension(minimum.width.value.roundToInt(), minimum.height.value.roundToInt())
}
