package life.lifeos.feature.telegramchat.view

/**
 * The chat's voice/video-call capability.
 *
 * @param voice true when voice calls are available
 * @param video true when video calls are available
 * @param start places a call - `true` a video call, `false` a voice-only one
 */
class ChatCalls(
    val voice: Boolean,
    val video: Boolean,
    val start: (video: Boolean) -> Unit,
)
