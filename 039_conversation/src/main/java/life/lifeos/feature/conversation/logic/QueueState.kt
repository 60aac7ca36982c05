/*
 * Two standings a queued send can hold within its room's queue.
 */
package life.lifeos.feature.conversation.logic

enum class QueueState { Delivering, Waiting }
