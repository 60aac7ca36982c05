package life.lifeos.feature.settings.facerecognition

import life.lifeos.core.designsystem.AvatarContent

/**
 * Pure display model for one enrolled face row: its avatar, name,
 * subtitle and test id.
 */
internal class FaceRowContent(
    val avatar: AvatarContent,
    val name: String,
    val sub: String,
    val testId: String,
)
