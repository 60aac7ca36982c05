/*
 * Maps a RoomAccess to the pair of string keys used for a delete confirmation, a question and a
 * consequence. The constructor is private, so `of` is the only way to get an instance.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

public class DeleteCopy private constructor(
  public val question: StringKey,
  public val consequence: StringKey,
) {
  public companion object {
    /**
     * The checks run in order, so `deletesQuickChat` wins over `isChannel`. A room with both flags
     * set gets the quick-chat copy, and a room with neither gets the group copy.
     */
    public fun of(access: RoomAccess): DeleteCopy = when {
      access.deletesQuickChat ->
          DeleteCopy(question = StringKeys.conversationDeleteLifeosChatQuestion,
              consequence = StringKeys.conversationDeleteLifeosChatConsequence)
      access.isChannel ->
          DeleteCopy(question = StringKeys.conversationDeleteChannelQuestion,
              consequence = StringKeys.conversationDeleteChannelConsequence)
      else ->
          DeleteCopy(question = StringKeys.conversationDeleteGroupQuestion,
              consequence = StringKeys.conversationDeleteGroupConsequence)
    }
  }
}
