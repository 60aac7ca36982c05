package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramChatProfile

/**
 * The draft of a chat's title and description.
 *
 * [wasTitle] / [wasAbout] keep the values the draft was opened with, and a
 * field counts as changed when its trimmed value differs from them.
 */
data class ChatEditDraft(
    val title: String,
    val about: String,
    private val wasTitle: String,
    private val wasAbout: String,
) {
    /** The title reads as blank. */
    val titleMissing: Boolean get() = title.isBlank()

    /** The trimmed title when it differs from the starting one, else `null`. */
    val changedTitle: String? get() = title.trim().takeIf { it != wasTitle }

    /** The trimmed description when it differs from the starting one, else `null`. */
    val changedAbout: String? get() = about.trim().takeIf { it != wasAbout }

    /** Whether either field is edited at all. */
    val changed: Boolean get() = changedTitle != null || changedAbout != null

    /** Takes a new title, cut to 128 characters. */
    fun title(text: String): ChatEditDraft = copy(title = text.take(128))

    /** Takes a new description, cut to 255 characters. */
    fun about(text: String): ChatEditDraft = copy(about = text.take(255))

    /**
     * The starting copies are filled only here; every later edit goes through copy, which keeps
     * them.
     */
    companion object {
        /** The draft a loaded chat opens with. */
        fun of(profile: TelegramChatProfile): ChatEditDraft {
            val title = profile.title
            // A null description opens as an empty string, so leaving it empty does not count as a
            // change.
            val about = profile.about.orEmpty()
            // Both copies start equal, so a freshly opened draft reports no change while the
            // loaded values carry no outer whitespace.
            return ChatEditDraft(title = title, about = about, wasTitle = title, wasAbout = about)
        }
    }
}
