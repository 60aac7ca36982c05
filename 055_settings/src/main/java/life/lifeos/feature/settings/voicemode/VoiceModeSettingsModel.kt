package life.lifeos.feature.settings.voicemode

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.afterFailure
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.featurekit.screens.restarted
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Loads the voice mode settings, holds an editable draft, and saves it.
 * Every failure routes through [SettingsReporter]:
 *  - load failure → typed inline failure;
 *  - save failure → toast. A `voice_mode_settings_invalid` error re-reads
 *    the settings so the draft retries against fresh data;
 *  - not offered → the form stays hidden and a note fires instead.
 *
 * [known] receives every applied settings reading and defaults to a no-op;
 * [offered] decides whether the form is shown at all.
 */
class VoiceModeSettingsModel(
    private val api: VoiceModeApi,
    private val reporter: SettingsReporter,
    private val known: (VoiceModeSettings) -> Unit = {},
    /** False hides the form without loading the settings. */
    private val offered: suspend () -> Boolean,
) {
    data class State(
        val settings: ScreenState<VoiceModeSettings> = ScreenState.Loading,
        val draft: VoiceModeDraft = VoiceModeDraft(),
        val saving: Boolean = false,
        /** Bumped per successful save. */
        val savedCount: Int = 0,
        /** False when the form is not offered: it then stays hidden.
         *  Starts true. */
        val offered: Boolean = true,
    ) {
        val canSave: Boolean
            get() = !saving && !draft.tooLong &&
                settings.value?.let(draft::changed) == true
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun edit(change: (VoiceModeDraft) -> VoiceModeDraft) {
        mutableState.update { it.copy(draft = change(it.draft)) }
    }

    suspend fun loadIfNeeded() {
        // Only a loaded state is skipped; loading or failed states load again.
        if (state.value.settings.isLoaded()) return
        load()
    }

    suspend fun load() {
        // Returns before restarting the screen state, so an earlier reading stays as it was.
        if (!offered()) return unoffered()
        mutableState.update { it.copy(settings = it.settings.restarted(), offered = true) }
        val outcome = try {
            Result.success(api.settings())
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so a cancelled load is not reported as
            // a failure.
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        outcome
            .onSuccess(::reloaded)
            .onFailure { error ->
                mutableState.update { s ->
                    s.copy(settings = s.settings.afterFailure(reporter.failed(
                        "voice_mode_settings_load_failed",
                        error,
                    )))
                }
            }
    }

    suspend fun save() {
        val current = state.value
        // canSave is false while saving, while settings are not loaded, or when the draft matches
        // them, so repeat calls are no-ops.
        if (!current.canSave) return
        mutableState.update { it.copy(saving = true) }
        val outcome = try {
            try {
                // Sends the draft as it was at the call; on success apply() replaces any edits
                // made meanwhile.
                Result.success(api.saveSettings(current.draft.update()))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
        } finally {
            // In finally so saving is cleared even when the call throws or the coroutine is
            // cancelled; otherwise canSave would stay false.
            mutableState.update { it.copy(saving = false) }
        }
        outcome
            .onSuccess { settings ->
                apply(settings)
                mutableState.update { it.copy(savedCount = it.savedCount + 1) }
                reporter.toast(StringKeys.voiceModeSettingsSaved)
            }
            .onFailure { error ->
                reporter.toastFailure("voice_mode_settings_save_failed", error)
                // Invalid settings re-read the current settings; the typed
                // draft text is kept.
                if (ApiError.wrap(error).code == SETTINGS_INVALID) reread()
            }
    }

    private suspend fun reread() {
        val outcome = try {
            Result.success(api.settings())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        outcome
            .onSuccess { settings ->
                val typed = state.value.draft
                apply(settings)
                // Keep the typed instructions and announcement.
                mutableState.update {
                    // Only instructions and announce carry over; every other draft field takes the
                    // re-read values.
                    it.copy(draft = it.draft.copy(
                        instructions = typed.instructions,
                        announce = typed.announce,
                    ))
                }
            }
            .onFailure { error -> reporter.failed("voice_mode_settings_reread_failed", error) }
    }

    /** Hides the form when it is not offered and notes it. */
    private fun unoffered() {
        mutableState.update { it.copy(offered = false) }
        reporter.note("voice_mode_settings_unoffered")
    }

    private fun apply(settings: VoiceModeSettings) {
        // Note settings that carry no usable default Realtime option.
        if (settings.defaultRealtimeOption == null) {
            // Null values are sent as ABSENT so the note always has both keys.
            reporter.note("voice_mode_settings_without_realtime", mapOf(
                "realtime" to (settings.defaultRealtime ?: ABSENT),
                "options" to (settings.realtimeOptions?.size?.toString() ?: ABSENT),
            ))
        }
        // Called before the state update, so listeners see the settings first.
        known(settings)
        mutableState.update {
            it.copy(settings = ScreenState.Loaded(settings), draft = VoiceModeDraft.of(settings))
        }
    }

    private fun reloaded(settings: VoiceModeSettings) {
        val current = state.value
        // A draft that differed from the old settings counts as user edits; it is checked before
        // apply() resets the draft, then restored so a reload does not discard it.
        val touched = current.settings.value?.let(current.draft::changed) == true
        apply(settings)
        if (touched) mutableState.update { it.copy(draft = current.draft) }
    }

    private companion object {
        const val SETTINGS_INVALID = "voice_mode_settings_invalid"
        const val ABSENT = "absent"
    }
}
