package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.ChatEditDraft

/** Edits the group's title and description on top of an open [GroupProfile]. */
class ChatEditModel(
    private val ports: ProfilePorts,
    private val profile: GroupProfile,
    private val tools: ScreenTools,
) {
    private val mutable = MutableStateFlow(ChatEditState())
    val state: StateFlow<ChatEditState> = mutable.asStateFlow()

    /** Loads the profile's current title and description the first time it is called. */
    fun start(from: TelegramChatProfile) {
        // Only the first call seeds the draft, so a later profile update cannot overwrite text the
        // user has already typed.
        if (mutable.value.draft == null) {
            mutable.value = ChatEditState(draft = ChatEditDraft.of(from))
        }
    }

    /**
     * Typing a title clears the missing-name flag that a rejected save set.
     */
    fun title(text: String) = mutable.update { it.copy(draft = it.draft?.title(text), nameRequired = false) }

    fun about(text: String) = mutable.update { it.copy(draft = it.draft?.about(text)) }

    /**
     * Pushes the changed fields and refreshes the profile. Returns whether the edit
     * finished; nothing is written when nothing changed or the title is missing.
     */
    suspend fun save(): Boolean {
        // Before start there is no draft, so save reports not finished.
        val draft = mutable.value.draft ?: return false
        if (draft.titleMissing) {
            mutable.update { it.copy(nameRequired = true) }
            return false
        }
        // An unchanged draft counts as finished without calling the edit port.
        if (!draft.changed) return true

        mutable.update { it.copy(busy = true) }
        val bridge = tools.localizer
        val failure = bridge.failureOf(ports.edit(draft.changedTitle, draft.changedAbout))
        if (failure != null) {
            mutable.update { it.copy(busy = false) }
            tools.failed(failure.text)
            return false
        }
        // Refresh runs before busy is cleared, so the screen stays busy until it completes.
        profile.refresh()
        mutable.update { it.copy(busy = false) }
        tools.done(tools.localizer.text(StringKeys.telegramChatEditSaved))
        return true
    }
}
