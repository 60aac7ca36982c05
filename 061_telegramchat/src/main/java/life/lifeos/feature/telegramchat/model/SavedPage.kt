package life.lifeos.feature.telegramchat.model

/** Presentation-level page fed by the status port. */
internal data class SavedPage<Item>(
    val id: String,
    val items: List<Item>,
    val more: Boolean,
)
