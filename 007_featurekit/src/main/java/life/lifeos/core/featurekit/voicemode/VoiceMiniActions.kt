package life.lifeos.core.featurekit.voicemode

/**
 * 语音 迷你条 的 三 动作：开 全屏 语音流、切 静音、结束。
 */
public class VoiceMiniActions(
    public val open: () -> Unit,
    public val toggleMute: () -> Unit,
    public val end: () -> Unit,
)
