/*
 * Hands out one stable key per intent until settle() clears it or a different subject byte array
 * arrives.
 */
package life.lifeos.feature.roomdetails.rules

import java.util.UUID

class IntentKeys(private val makeKey: () -> String = { UUID.randomUUID().toString().lowercase() }) {
    private val keys = mutableMapOf<String, String>()
    private val subjects = mutableMapOf<String, ByteArray>()

    fun key(intent: String): String = keys.getOrPut(intent) { makeKey() }

    // A new subject for the same intent invalidates its previous key.
    fun key(
        intent: String,
        subject: ByteArray,
    ): String {
        // Subjects compare by content, and a missing subject also counts as new, discarding a key
        // made by the one-argument key().
        if (subjects[intent]?.contentEquals(subject) != true) {
            keys.remove(intent)
            subjects[intent] = subject
        }
        return key(intent)
    }

    fun settle(intent: String) {
        keys.remove(intent)
        subjects.remove(intent)
    }
}
