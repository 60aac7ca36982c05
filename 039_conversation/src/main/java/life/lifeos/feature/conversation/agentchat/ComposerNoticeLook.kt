package life.lifeos.feature.conversation.agentchat

import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone

/** A composer notice's presentation. */
class ComposerNoticeLook(
    val title: String,
    val hint: String?,
    val action: BannerAction?,
    val testId: String,
    val tone: BannerTone,
)
