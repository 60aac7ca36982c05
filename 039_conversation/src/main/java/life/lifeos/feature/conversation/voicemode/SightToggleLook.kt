package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.designsystem.icons.IconName

/**
 * What a sight toggle button renders.
 */
class SightToggleLook(
    val icon: IconName,
    val label: String,
    val testId: String,
    /** Whether this sight is on. */
    val on: Boolean,
)
