package life.lifeos.core.featurekit.screens

import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.serialization.KSerializer

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.SnapshotKind
import life.lifeos.core.sync.SnapshotShelf
import life.lifeos.core.sync.SourceStorage

/**
 * Last-known content of one feature's screens, kept on one shelf per storage and feature.
 */
class ScreenSnapshots private constructor(
    private val shelf: SnapshotShelf,
) {
    /**
     * Set once the first read has claimed the sweep. It is never reset, so one instance sweeps its
     * shelf at most once.
     */
    private val swept = AtomicBoolean()

    /**
     * Names a screen within this shelf.
     *
     * @param name What the screen saves — distinct screens must not share one.
     * @param serializer The wire shape saved and restored.
     * @return The screen's snapshot handle on this shelf.
     */
    fun <Value : Any> of(
        name: String,
        serializer: KSerializer<Value>,
    ): ScreenSnapshot<Value> = ScreenSnapshot(this, SnapshotKind(name), serializer)

    /** Claims a write order; see [SnapshotShelf.ticket]. */
    internal fun ticket(): Long = shelf.ticket()

    /**
     * Restores the last screen content saved under [kind]. The first read sweeps the shelf once.
     *
     * @param kind The content saved under [ScreenSnapshot.write].
     * @param serializer The wire shape of that content.
     * @return The saved content, or `null` if [kind] was never saved.
     */
    internal suspend fun <Value : Any> read(
        kind: SnapshotKind,
        serializer: KSerializer<Value>,
    ): SavedScreen<Value>? {
        // compareAndSet lets exactly one caller run the sweep, even when reads race. Later or
        // concurrent reads skip it without waiting for it to finish.
        if (swept.compareAndSet(false, true)) {
            shelf.sweep()
        }
        // Every screen passes the same empty second key, so kind alone tells their rows apart on
        // this shelf.
        return shelf.read(kind, "", serializer)?.let {
            SavedScreen(it.value, it.savedInstant)
        }
    }

    /**
     * Saves the screen content under [kind] with the given [ticket].
     *
     * @param kind The content field this write touches.
     * @param serializer The wire shape of that content.
     * @param value The screen content to save.
     * @param ticket The claim from [ScreenSnapshot.ticket].
     * @return Whether the shelf accepted the row.
     */
    internal suspend fun <Value : Any> write(
        kind: SnapshotKind,
        serializer: KSerializer<Value>,
        value: Value,
        ticket: Long,
    ): Boolean = shelf.write(kind, "", serializer, value, ticket)

    companion object {
        /** Snapshot-name prefix for every feature's shelf. */
        const val PREFIX: String = "screen-"

        private val shared = WeakHashMap<SourceStorage, MutableMap<String, ScreenSnapshots>>()

        /**
         * Returns the one shelf per storage and feature, so repeated calls never build a second
         * shelf.
         *
         * @param storage The source storage to keep the shelf in, or `null`.
         * @param feature The owning feature's id; distinct features must not share one.
         * @return The shared shelf, or `null` when [storage] is `null`.
         */
        fun of(
            storage: SourceStorage?,
            feature: String,
        ): ScreenSnapshots? {
            // Without storage there is no shelf, and nothing is cached for this call.
            if (storage == null) {
                return null
            }
            // WeakHashMap and the inner HashMap are not thread-safe, so every lookup and insert
            // goes through this lock.
            synchronized(shared) {
                // The shelf name joins prefix and feature; for example, feature "tasks" gives
                // "screen-tasks-".
                return shared
                    .getOrPut(storage) { HashMap() }
                    .getOrPut(feature) { ScreenSnapshots(SnapshotShelf(storage, "$PREFIX$feature-")) }
            }
        }
    }
}

/**
 * The shared snapshot shelf for [feature], or `null` when this app has no source storage.
 */
fun AppServices.screenSnapshots(feature: String): ScreenSnapshots? = ScreenSnapshots.of(sources, feature)
