/*
 * Hands out one generated key per room and media pair, reused on repeat calls until settle removes
 * it, so the next call makes a fresh one.
 */
package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.CallMedia

/** In-memory keys, one per room and media. */
class MemoryGroupCallIntents(
    private val make: () -> String = { GroupCallIdentifier.make() }
) : GroupCallIntents {
    private val keys = mutableMapOf<String, String>()

    // Synchronized so that two concurrent first calls for the same pair cannot each generate a
    // different key.
    @Synchronized
    override fun key(roomId: String, media: CallMedia): String =
        keys.getOrPut(intent(roomId, media)) { make() }

    @Synchronized
    override fun settle(roomId: String, media: CallMedia) {
        keys.remove(intent(roomId, media))
    }

    private fun intent(roomId: String, media: CallMedia) = "${roomId}:${media.raw}"
}
