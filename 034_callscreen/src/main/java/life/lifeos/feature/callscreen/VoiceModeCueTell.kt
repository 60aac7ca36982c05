/*
 * Maps each voice-mode cue to its feedback: a haptic, a chime direction and a screen-reader
 * announcement key, plus an error text key when a session ends unexpectedly. Each mapping is a
 * pure when over its input, and null means no feedback of that kind.
 */
package life.lifeos.feature.callscreen

import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeCue
import life.lifeos.core.voicemode.VoiceModeState

public object VoiceModeCueTell {

    public fun haptic(cue: VoiceModeCue): Haptic? =
        when (cue) {
            VoiceModeCue.Started -> Haptic.Success
            VoiceModeCue.Ended -> Haptic.Impact
            VoiceModeCue.Working -> null
            VoiceModeCue.LimitSoon -> Haptic.Warning
        }

    /**
     * True plays the starting chime and false the ending one; null plays nothing.
     */
    public fun chime(cue: VoiceModeCue): Boolean? =
        when (cue) {
            VoiceModeCue.Started -> true
            VoiceModeCue.Ended -> false
            VoiceModeCue.Working -> null
            VoiceModeCue.LimitSoon -> null
        }

    /**
     * 会话意外结束时给出结束原因的文案键;具体原因的键不存在时退回通用的"未知原因"。
     */
    public fun lost(state: VoiceModeState, known: (StringKey) -> Boolean): StringKey? =
        when {
            state is VoiceModeState.Ended && state.lost -> {
                // For example, a raw reason "x" gives voiceMode.endReason.x; if known rejects that
                // key, the generic unknown key is returned instead.
                val key = StringKey("voiceMode.endReason.${state.reason.raw}")
                (if (known(key)) key else null) ?: StringKeys.voiceModeEndReasonUnknown
            }
            else -> null
        }

    public fun announcement(cue: VoiceModeCue): StringKey? =
        when (cue) {
            VoiceModeCue.Started -> StringKeys.voiceModeStageListening
            VoiceModeCue.Ended -> StringKeys.voiceModeEndedTitle
            VoiceModeCue.Working -> StringKeys.voiceModeStageWorking
            VoiceModeCue.LimitSoon -> null
        }
}
