package life.lifeos.feature.telegramchat.media

/**
 * A sticker animation shown for a message, and whether it is playing.
 */
internal class StickerShown(val animation: StickerAnimation, val messageId: Long, val playing: Boolean = true)
