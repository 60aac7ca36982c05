package life.lifeos.core.featurekit.screens

import kotlinx.serialization.KSerializer

import life.lifeos.core.sync.SnapshotKind

/**
 * One screen state's claim on the shared [ScreenSnapshots] shelf: read it back and save it.
 *
 * @param snapshots The shelf this handle reads and writes through.
 * @param kind What this state saves; distinct screens must not share one.
 * @param serializer The wire shape saved and restored.
 */
class ScreenSnapshot<Value : Any>(
    private val snapshots: ScreenSnapshots,
    private val kind: SnapshotKind,
    private val serializer: KSerializer<Value>,
) {
    /**
     * Claims a write order from the shelf.
     *
     * @return A ticket to pass to [write].
     */
    fun ticket(): Long = snapshots.ticket()

    /**
     * Restores the last screen content saved under this kind.
     *
     * @return The saved content, or `null` if this kind was never saved.
     */
    suspend fun read(): SavedScreen<Value>? = snapshots.read(kind = kind, serializer = serializer)

    /**
     * Saves the screen content under this kind.
     *
     * @param value The content to save.
     * @param ticket The write's claimed order from [ticket].
     * @return Whether the shelf accepted the row.
     */
    suspend fun write(
        value: Value,
        ticket: Long,
    ): Boolean = snapshots.write(kind = kind, serializer = serializer, value = value, ticket = ticket)
}
