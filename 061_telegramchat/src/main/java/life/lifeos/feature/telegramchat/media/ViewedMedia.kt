package life.lifeos.feature.telegramchat.media

import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMessage

/** A media item paired with the message it belongs to. */
internal data class ViewedMedia(val message: TelegramMessage, val media: TelegramMedia)
