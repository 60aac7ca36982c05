package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

// One affordance the timeline tile offers, with its icon, label and test id.
internal enum class InlineAction(
    val icon: IconName,
    val label: StringKey,
    val testId: String,
) {
    /**
     * Play and Pause reuse the audio artifact labels; only Retry has a video-specific label.
     */
    Play(IconName.PLAY, StringKeys.conversationArtifactsAudioPlay, "artifact-video-play"),
    Pause(IconName.PAUSE, StringKeys.conversationArtifactsAudioPause, "artifact-video-pause"),
    Retry(IconName.ALERT, StringKeys.conversationVideoArtifactRetry, "artifact-video-retry"),
}
