/*
 * Outcome of replyPick: Done records pickAnswered, while Retry leaves the pick open.
 */
package life.lifeos.core.voicemode

enum class VoicePickReply {
    Done,
    Retry,
}
