/*
 * Keeps the native agent prompt draft in a state flow. load fills it from the agents API through
 * the room details read helper, edit changes it locally, and save sends it and adopts the text the
 * server returns. The draft's own methods decide each state change.
 */
package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomdetails.rules.PromptDraft

/**
 * Loads, edits and saves the native agent prompt. A save only adopts the value
 * the server returns.
 */
class NativePromptModel(val details: RoomDetailsModel) {
    private val mutableState = MutableStateFlow(PromptDraft())
    val state: StateFlow<PromptDraft> = mutableState.asStateFlow()

    fun edit(text: String) = mutableState.update { it.edited(text) }

    suspend fun load() {
        val prompt = details.read(
            event = "native_prompt_load_failed",
            onFailure = { failure -> mutableState.update { it.copy(loadFailure = failure) } },
        ) {
            details.agentsApi.nativePrompt()
        } ?: return
        mutableState.update { it.adopted(prompt.text) }
    }

    suspend fun save() {
        val draft = state.value
        if (!draft.savable) return
        // The key intent is built from the prompt text, and settle is called only after the server
        // accepts the update.
        val intent = "native-prompt:" + draft.prompt
        val command = UpdateNativeAgentPrompt(details.keys.key(intent), draft.prompt)
        mutableState.update { it.savingStarted() }
        try {
            val saved = details.agentsApi.updateNativePrompt(command)
            details.keys.settle(intent)
            mutableState.update { it.savedAs(saved.text) }
        } catch (cause: CancellationException) {
            mutableState.update { it.copy(saving = false) }
            throw cause
        } catch (thrown: Exception) {
            // Other failures are wrapped, recorded in the draft by refused and logged by reason,
            // and they are not rethrown.
            val error = ApiError.wrap(thrown)
            mutableState.update { it.refused(error) }
            details.logger.warning("native_prompt_save_failed", mapOf("reason" to error.logReason))
        }
    }
}
