package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.VoiceModeTrigger

/**
 * 流 内 语音 接力 单 —— [roomId] 为 目标 房，[trigger] 为 以何因 起。
 */
public data class VoiceLaunch(
    val roomId: String,
    val trigger: VoiceModeTrigger,
)
