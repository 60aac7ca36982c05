package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/** The resolved colours of one button at rest. */
internal class ButtonLook(
    val fill: Color,
    val ink: Color,
)
