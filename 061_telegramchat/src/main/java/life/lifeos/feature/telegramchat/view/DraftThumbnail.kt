package life.lifeos.feature.telegramchat.view

import androidx.compose.ui.graphics.ImageBitmap

import life.lifeos.core.featurekit.composer.LocalThumbnail
import life.lifeos.feature.telegramchat.model.AttachmentDraft

/** Decodes a draft's thumbnail, bounded by [edge]. */
internal suspend fun decodeDraftThumbnail(draft: AttachmentDraft, edge: Int): ImageBitmap? =
    LocalThumbnail.decode(draft.file, edge)
