@file:JvmName("ContinuityKeysKt")

package life.lifeos.feature.conversation.logic

// Separate namespaces so a turn and a send cannot claim one another's key.
fun turnKey(executionId: String): String = "turn-$executionId"

/**
 * Example: executionId "a" gives "turn-a" while clientRequestId "a" gives "out-a".
 */
fun sendKey(clientRequestId: String): String = "out-$clientRequestId"
