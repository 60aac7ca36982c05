/*
 * Reply scope is carried as an unchecked String, so any value deserializes.
 */
package life.lifeos.core.contracts

typealias RoomExternalAgentReplyScope = String
