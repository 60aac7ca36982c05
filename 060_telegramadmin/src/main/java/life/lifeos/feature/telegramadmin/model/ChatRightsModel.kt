/*
 * Saves member rights through the ports and refreshes the profile only on success, while busy
 * tracks the call and tools reports the outcome.
 */
package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.strings.StringKeys

/**
 * Saves the member rights of a chat and refreshes its profile.
 */
class ChatRightsModel(
    private val ports: ProfilePorts,
    private val profile: GroupProfile,
    private val tools: ScreenTools,
) {
    private val mutable = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = mutable.asStateFlow()

    /**
     * Unlike ChatPhotoModel.applying, a call made while busy is not ignored.
     */
    suspend fun save(rights: TelegramMemberRights): Boolean {
        mutable.value = true
        val failure = tools.localizer
            .failureOf(ports.setPermissions(rights))
        // The refresh runs before busy clears, so the flag stays true until the profile is
        // reloaded.
        if (failure == null) profile.refresh()

        mutable.value = false

        if (failure != null) {
            tools.failed(failure.text)

            return false
        }

        tools.done(tools.localizer.text(StringKeys.telegramRightsSaved))

        return true
    }
}
