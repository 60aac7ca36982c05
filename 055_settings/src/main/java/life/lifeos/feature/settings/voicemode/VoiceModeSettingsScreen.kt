/*
 * Shows the voice-mode settings page, or the settings overview when the server or device doesn't
 * offer voice mode. VoiceModeSettingsScreen builds a route-scoped model and starts its load. It
 * collects the model's offered flag, gathers device and context values from AppServices, and hands
 * them to VoiceModeSettingsPage. The page and its save button collect the model's state. The form
 * reads the draft and turns each edit into a copy passed to model.edit, while saving goes through
 * model.save. Helpers probe chat read-aloud support and assemble cached voice samples.
 */
package life.lifeos.feature.settings.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.PlaybackGuard
import life.lifeos.core.artifacts.PublicAudioCache
import life.lifeos.core.artifacts.PublicAudioFiles
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.device.MessageSpeechApi
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeApi
import life.lifeos.core.voicemode.settingsKnown
import life.lifeos.feature.settings.overview.SettingsScreen
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsPage as SettingsPageContent
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Reports whether voice mode is offered. It returns false at once, without touching features, when
 * no voice-mode service exists. Otherwise it refreshes the feature list if stale before asking for
 * ServerFeature.VoiceMode, so the check uses current server features.
 */
internal suspend fun AppServices.voiceModeOffered(): Boolean {
    if (voiceMode == null) return false
    features.refreshIfStale()
    return features.has(ServerFeature.VoiceMode)
}

/** The voice settings screen. When voice mode isn't offered, this route shows the
 *  settings overview ([SettingsScreen]) instead. */
@Composable
fun VoiceModeSettingsScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is keyed by the route and a fixed name, so the factory runs only when no model is
    // already kept for that key. The locale reaches the API as a lambda rather than a captured
    // string, and known yields null when there is no voice-mode service.
    val model = rememberRouteModel(route, "voice-mode-settings") {
        VoiceModeSettingsModel(
            api = VoiceModeApi(services.api) { services.preferences.locale.rawValue },
            reporter = SettingsReporter.of(services),
            known = { services.voiceMode?.settingsKnown(it) },
            offered = VoiceModeOfferedRef(services)::invoke,
        )
    }
    // Keyed on the model instance, so loading is started again only when a different model is
    // remembered.
    LaunchedEffect(model) { model.loadIfNeeded() }
    // Whether voice mode is offered comes from the model's state; until it says otherwise, it is.
    val offered by remember(model) { model.state.map { it.offered } }.collectAsStateWithLifecycle(true)
    // Renders the overview in place of this page and returns early, so none of the voice UI below,
    // or its remembered state, is composed.
    if (!offered) {
        SettingsScreen(route)
        return
    }
    // Device settings shown below the form; the app-permissions shortcut only where the system has that page.
    val system = rememberSystemSettings()
    // openAppSettings stays null when the system lacks the app-permissions page, which is how the
    // shortcut is left out.
    val device = VoiceModeDevice(
        backgroundHint = services.backgroundMayStop,
        openAppSettings = if (system.has(SettingsPage.AppPermissions)) {
            { system.open(SettingsPage.AppPermissions) }
        } else {
            null
        },
    )
    // The locale is read on each composition and used as a remember key, so InterfaceLanguage is
    // rebuilt when the language changes.
    val locale = services.preferences.locale.rawValue
    VoiceModeSettingsPage(
        model = model,
        context = VoiceModeSettingsContext(
            language = remember(services, locale) {
                InterfaceLanguage(
                    code = locale,
                    logger = services.logger.child("settings"),
                )
            },
            talking = remember(services) { services.voiceMode?.state?.map { it.isActive } ?: flowOf(false) }
                .collectAsStateWithLifecycle(false).value,
            samples = remember(services) { voiceSamples(services) },
            messageSpeech = produceState(false, services) {
                // Starts as false and stays false until the probe returns, so the chat hint
                // appears only after a successful probe. The probe reruns only when services
                // changes.
                value = messageSpeechOffered(services.api, services.logger)
            }.value,
        ),
        device = {
            VoiceModeDeviceSettings(device)
            HandsFreeSettings()
        },
    )
}

/** The page itself, driven by [model]. [device] is the device-settings content the caller
 *  assembled, drawn below the form. */
@Composable
fun VoiceModeSettingsPage(
    model: VoiceModeSettingsModel,
    context: VoiceModeSettingsContext,
    device: @Composable ColumnScope.() -> Unit,
) {
    // The page-level state drives the haptic, the footer and the loadable content.
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // savedCount is the change key for the success haptic, so a save triggers it through the
    // counter even if the saved values are unchanged.
    HapticOnChange(Haptic.Success, state.savedCount)
    // Retry launches a full load in this composition's scope, which is cancelled when the page
    // leaves composition.
    val placeholder = LoadPlaceholder(
        loading = text(StringKeys.commonLoading),
        testId = "settings-voice-mode",
    ) { scope.launch { model.load() } }
    // The footer save button exists only once settings are loaded. While loading or after a
    // failure, settings.value is null and no footer is drawn.
    SettingsPageContent(
        title = text(StringKeys.voiceModeSettingsTitle),
        footer = if (state.settings.value == null) null else ({ VoiceModeSaveButton(model) }),
    ) {
        LoadableContent(state = state.settings, placeholder = placeholder) { settings ->
            VoiceModeSettingsForm(model, settings, context)
        }
        // Device content is drawn after the loadable area whatever the load state, so it stays
        // visible during loading or failure.
        device()
    }
}

/**
 * Collects the model state on its own, so saving and canSave update the button without the page
 * passing them in.
 */
@Composable
private fun VoiceModeSaveButton(model: VoiceModeSettingsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    LifeOSButton(
        title = text(StringKeys.commonSave),
        testId = "settings-voice-mode-save",
        onClick = { scope.launch { model.save() } },
        busy = state.saving,
        enabled = state.canSave,
        fullWidth = true,
    )
}

/**
 * Form fields bound to the model's draft. The loaded settings are used only to list voices for
 * that draft.
 */
@Composable
private fun VoiceModeSettingsForm(
    model: VoiceModeSettingsModel,
    settings: VoiceModeSettings,
    context: VoiceModeSettingsContext,
) {
    // Values come from the draft in model state, not from settings, so every field reflects
    // unsaved edits.
    val draft = model.state.collectAsStateWithLifecycle().value.draft
    // The note is shown while a voice session is active, based on the isActive flow collected by
    // the screen.
    if (context.talking) NextConversationNote()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // The voice list depends on the draft, and picking one replaces only the voice in a copy
        // of the draft.
        VoiceRow(VoicePick(settings.voicesFor(draft), context.language, draft.voice), context.samples) { voice ->
            model.edit { it.copy(voice = voice) }
        }
        if (context.messageSpeech) VoiceChatHint()
    }
    val instructions = text(StringKeys.voiceModeSettingsInstructions)
    LabeledField(instructions, hint = text(StringKeys.voiceModeSettingsInstructionsHint)) {
        LifeOSTextEditor(
            instructions,
            draft.instructions,
            { value -> model.edit { it.editingInstructions(value) } },
            "settings-voice-mode-instructions",
        )
        // The counter shows the draft length against the fixed 1000 in the text. Its colour comes
        // from draft.tooLong and is not compared with 1000 here.
        LifeOSText(
            text(
                StringKeys.voiceModeSettingsInstructionsCounter,
                mapOf("count" to draft.instructionsLength, "max" to 1000),
            ),
            TextStyle.Caption,
            Modifier.testTag("settings-voice-mode-instructions-counter"),
            if (draft.tooLong) Palette.danger else Palette.inkMuted,
        )
    }
    SectionCard {
        ToggleRow(
            title = text(StringKeys.voiceModeSettingsAnnounce),
            checked = draft.announce,
            onCheckedChange = { checked -> model.edit { it.copy(announce = checked) } },
            testId = "settings-voice-mode-announce",
            subtitle = text(StringKeys.voiceModeSettingsAnnounceHint),
        )
    }
}

/** Whether this server offers chat-message read-aloud. A failed probe reads as not offered,
 *  and is logged unless it was a cancellation. */
internal suspend fun messageSpeechOffered(api: ApiClient, logger: Logger): Boolean =
    try {
        // Only ApiError is caught, so other exceptions still reach the caller. A cancellation
        // ApiError also yields false, but without a log entry.
        MessageSpeechApi(api).offered()
    } catch (failure: ApiError) {
        if (!failure.isCancellation) {
            logger.warning("voice_mode_message_speech_unknown", mapOf("reason" to failure.logReason))
        }
        false
    }

/** Voice previews, fetched into their own cache directory and played through the artifact playback. */
private fun voiceSamples(services: AppServices): SampleAudio =
    services.artifacts.services.playback.let { playback ->
        SampleAudio(
            fetch = PublicAudioFiles(
                cache = PublicAudioCache(
                    root = File(services.cacheDirectory, "voice-samples"),
                ),
            )::file,
            guard = PlaybackGuard { playback.guard.allows() },
            onPlay = playback::pause,
        )
    }
