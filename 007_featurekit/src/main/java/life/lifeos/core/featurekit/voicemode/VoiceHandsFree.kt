/*
 * Holds the two hands-free trigger slots and derives two flows from AppServices: whether the
 * microphone is in use, and which wake-word language applies. Both flows use distinctUntilChanged,
 * so collectors only see real changes.
 */
package life.lifeos.core.featurekit.voicemode

import kotlinx.coroutines.flow.MutableStateFlow
import life.lifeos.core.voicemode.wake.WakeWordListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.wake.WakeLanguage
import life.lifeos.core.voicemode.wake.WakeModel

/**
 * 免手 触发：[VoiceHotkey] 全局热键 与 [WakeWordListener] 唤醒词 监听。
 * 默认 空 ＝ 不监听。
 */
public class VoiceHandsFree {
    public val hotkey: MutableStateFlow<VoiceHotkey?> = MutableStateFlow(null)
    public val wakeWord: MutableStateFlow<WakeWordListener?> = MutableStateFlow(null)
}

/**
 * Emits true while any source is active: an active voice mode (false when voiceMode is null), more
 * than zero recordings, or a non-null call, group call or telegram session. A second recording
 * starting (1 to 2) emits nothing new.
 */
fun AppServices.microphoneBusy(): Flow<Boolean> = combine(
    voiceMode?.state?.map { it.isActive } ?: flowOf(false),
    microphoneUse.recordings.map { it > 0 },
    calls.call.map { it != null },
    groupCalls.call.map { it != null },
    telegramCalls.center.session.map { it != null },
) { busy -> busy.any { it } }.distinctUntilChanged()

// Re-evaluated whenever the explicit locale changes; the wake model follows the effective locale.
fun AppServices.wakeLanguage(): Flow<WakeLanguage?> =
    preferences.explicitLocale.map { wakeLanguage(localizer) }.distinctUntilChanged()

/**
 * Reads preferences.locale, not the explicitLocale value that triggered it. This yields null when
 * WakeModel has no model for that locale.
 */
private fun AppServices.wakeLanguage(localizer: Localizer): WakeLanguage? =
    WakeModel.of(preferences.locale.rawValue)?.let {
        WakeLanguage(it, localizer.text(StringKeys.nativeVoiceModeWakeWordPhrase))
    }
