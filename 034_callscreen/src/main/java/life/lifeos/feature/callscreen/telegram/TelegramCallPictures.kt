package life.lifeos.feature.callscreen.telegram

/** Whether the remote and the local side of a call have pictures to show. */
data class TelegramCallPictures(val remote: Boolean, val local: Boolean)
