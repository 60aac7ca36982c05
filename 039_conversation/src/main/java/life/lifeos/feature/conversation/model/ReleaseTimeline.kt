/*
 * Hands this conversation's timeline to the given directory's release call.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.sync.TimelineDirectory

internal suspend fun ConversationModel.releaseTimeline(directory: TimelineDirectory) {
  directory.release(timeline)
}
