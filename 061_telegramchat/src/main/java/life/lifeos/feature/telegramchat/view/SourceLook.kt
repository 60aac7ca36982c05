package life.lifeos.feature.telegramchat.view

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.feature.telegramchat.model.SavedSource

/**
 * Presentation of a saved source: its title and its avatar.
 */
class SourceLook(
    /** User-facing title. */
    val title: (SavedSource) -> String,
    /** Avatar content. */
    val avatar: (SavedSource) -> AvatarContent,
)
