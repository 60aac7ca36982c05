package life.lifeos.feature.telegramchat.view

/** Copy for a failed save: title, reason and test id. */
internal class SavedFailureCopy(
    val title: String,
    val reason: String,
    val testId: String,
)
