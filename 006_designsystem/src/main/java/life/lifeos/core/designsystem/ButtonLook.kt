package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/** The resolved colours of one button at rest. */
private class ButtonLook private constructor(
    val fill: Color,
    val ink: Color,
)
