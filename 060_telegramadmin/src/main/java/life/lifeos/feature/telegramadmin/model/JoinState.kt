package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramInvitePreview

/**
 * Editing the link resets every other field to its default.
 */
data class JoinState(
    val link: String = "",
    val stage: JoinStage? = null,
    val preview: TelegramInvitePreview? = null,
    val failure: String? = null,
    /** The join did not happen; the invite is waiting for admin approval. */
    val requested: Boolean = false,
)
