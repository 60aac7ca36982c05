package life.lifeos.core.featurekit.voicemode

import kotlinx.coroutines.flow.MutableStateFlow
import life.lifeos.core.voicemode.wake.WakeWordListener

/**
 * 免手 触发：[VoiceHotkey] 全局热键 与 [WakeWordListener] 唤醒词 监听。
 * 默认 空 ＝ 不监听。
 */
public class VoiceHandsFree {
    /**
     * Null means nothing is listened for; setting a value starts listening.
     */
    public val hotkey: MutableStateFlow<VoiceHotkey?> = MutableStateFlow(null)
    public val wakeWord: MutableStateFlow<WakeWordListener?> = MutableStateFlow(null)
}
