/*
 * Turns a VoiceModeState into the mini bar's status line. Starting gets a fixed connecting text.
 * Live runs through an ordered chain in which the first matching condition wins. wave() adds a
 * waveform tone only for the speaking and listening stages.
 */
package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.designsystem.LiveWaveTone
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoiceSight

/**
 * 语音 态 译 活 状态行：接续 中、重连、授权拒、麦关、停了、共享/镜头；
 * 余 按 阶段 取 [VoiceStageText] 之 表。
 */
public object VoiceLiveStatuses {

    /**
     * Any state other than Starting or Live gets null, which means no status line.
     */
    public fun of(state: VoiceModeState): VoiceLiveStatus? = when (state) {
        is VoiceModeState.Starting -> VoiceLiveStatus(StringKeys.voiceModeStageConnecting)
        is VoiceModeState.Live -> live(state)
        else -> null
    }

    private fun live(state: VoiceModeState.Live): VoiceLiveStatus {
        val sight: VoiceSight = state.sight
        val stage: VoiceModeStage = state.agent.stage
        return when {
            // Order decides the result. Reconnecting beats everything, so a live state that is
            // both reconnecting and muted shows reconnecting.
            state.reconnecting -> VoiceLiveStatus(StringKeys.voiceModeStageReconnecting)
            // 授权拒 仅 在 对应 源 未在场 时 显。
            sight.screenDenied && !sight.screen -> VoiceLiveStatus(StringKeys.voiceModeScreenDenied, danger = true)
            sight.cameraDenied && !sight.camera -> VoiceLiveStatus(StringKeys.voiceModeCameraDenied, danger = true)
            // Muted comes after the denials, so a denied camera that is not showing still produces
            // the danger line while muted.
            state.muted -> VoiceLiveStatus(StringKeys.voiceModeMutedSpeech, timed = true)
            // 暂停 优先 于 阶段 显。
            state.paused != null -> VoiceLiveStatus(StringKeys.voiceModeStagePaused, timed = true)
            // 屏/镜 在场 时 压 阶段 文案。
            sight.screen -> VoiceLiveStatus(StringKeys.voiceModeScreenSharing, timed = true, wave = wave(stage))
            // cameraPaused is checked before camera, so a paused camera reads as paused even when
            // camera is also true.
            sight.cameraPaused -> VoiceLiveStatus(StringKeys.voiceModeCameraPaused, timed = true, wave = wave(stage))
            sight.camera -> VoiceLiveStatus(StringKeys.voiceModeCameraOn, timed = true, wave = wave(stage))
            else -> VoiceLiveStatus(
                text = VoiceStageText.stage(stage),
                timed = stage != VoiceModeStage.Connecting,
                wave = wave(stage),
            )
        }
    }

    /**
     * Every other stage, including Connecting, gets null, so no waveform is shown.
     */
    private fun wave(stage: VoiceModeStage): LiveWaveTone? = when (stage) {
        VoiceModeStage.Speaking -> LiveWaveTone.Speaking
        VoiceModeStage.Listening -> LiveWaveTone.Listening
        else -> null
    }
}
