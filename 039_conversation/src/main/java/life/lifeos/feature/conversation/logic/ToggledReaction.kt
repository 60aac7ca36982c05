/*
 * Carries a room message together with a mine flag for a toggled reaction.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage

data class ToggledReaction(val message: RoomMessage, val mine: Boolean)
