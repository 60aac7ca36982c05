/*
 * Binds a room id to the callback that runs when that room's history is replaced.
 */
package life.lifeos.core.sync

/**
 * A room registration's answer to the server replacing the room's history: [SyncHub.markReplaced]
 * calls [mark] for every registration of [roomId].
 */
class RoomReplacement(
    val roomId: String,
    private val onReplaced: () -> Unit,
) {
    fun mark() = onReplaced()
}
