package life.lifeos.core.featurekit.voicemode

/**
 * 语音 全局热键 —— [keys] 为 按键标，[reach] 为 其 生效范围。
 */
public data class VoiceHotkey(
    val keys: String,
    val reach: VoiceHotkeyReach,
)
