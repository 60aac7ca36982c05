package life.lifeos.feature.conversation.composer

/** How a voice take ended: still idle, saved, or cancelled. */
internal enum class VoiceAftermath { Idle, Saved, Cancelled }
