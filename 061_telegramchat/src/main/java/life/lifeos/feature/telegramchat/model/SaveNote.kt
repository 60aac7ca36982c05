package life.lifeos.feature.telegramchat.model

/** A status note with its [text] and whether it reports an error. */
internal data class SaveNote(
    val text: String,
    val isError: Boolean,
)
