package life.lifeos.feature.telegramchat.view

import life.lifeos.feature.telegramchat.model.AttachmentDraft
import life.lifeos.feature.telegramchat.model.ChatAttachments
import life.lifeos.feature.telegramchat.model.ChatVoice

/**
 * Attachments and voice together: the built drafts, the attachment manager, and the voice recorder.
 */
internal class ComposerAttachments(
    val drafts: List<AttachmentDraft>,
    val manager: ChatAttachments,
    val voice: ChatVoice,
)
