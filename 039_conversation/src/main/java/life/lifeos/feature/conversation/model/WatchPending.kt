/*
 * Passes the timeline's pending messages to onboarding's watch and suspends until it returns.
 */
package life.lifeos.feature.conversation.model

internal suspend fun ConversationModel.watchPending() {
  onboarding.watch(timeline.pending)
}
