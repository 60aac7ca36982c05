package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.designsystem.LiveWaveTone
import life.lifeos.core.strings.StringKey

/** 迷你 条 的 活 状态行 —— 由 [VoiceLiveStatuses] 自 语音 态 译出。 */
public data class VoiceLiveStatus(
    val text: StringKey,
    val danger: Boolean = false,
    val timed: Boolean = false,
    val wave: LiveWaveTone? = null,
)
