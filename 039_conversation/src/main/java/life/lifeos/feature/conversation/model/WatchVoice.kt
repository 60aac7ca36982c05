/*
 * Passes the voice state and this room's id to onboarding's watchVoice.
 */
package life.lifeos.feature.conversation.model

internal suspend fun ConversationModel.watchVoice() {
  onboarding.watchVoice(voice.state, roomId)
}
