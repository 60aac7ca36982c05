/*
 * Pairs a message topic with its raw payload bytes.
 */
package life.lifeos.core.livekitmedia

class RoomMessage(val topic: String, val payload: ByteArray)
