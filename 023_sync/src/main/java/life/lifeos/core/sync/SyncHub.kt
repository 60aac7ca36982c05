package life.lifeos.core.sync

import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/// Each live syncer registers its refresh task here together with the domain topics
/// that can make it stale; the hub dispatches topic events to the matching tasks.
class SyncHub {
    private class Entry(val topics: Set<SyncTopic>, val task: SyncTask, val room: RoomReplacement?)

    private val mutex = Mutex()
    private val tasks = mutableMapOf<UUID, Entry>()

    suspend fun register(
        task: SyncTask,
        topics: Set<SyncTopic> = setOf(SyncTopic.Messenger),
        room: RoomReplacement? = null
    ): UUID {
        val id = UUID.randomUUID()
        /**
         * Each call gets a new id, so one task registered twice needs two unregisters.
         */
        mutex.withLock { tasks[id] = Entry(topics, task, room) }
        return id
    }

    /// Invokes the mark of every registered room replacement for [roomId], outside the lock.
    suspend fun markReplaced(roomId: String) {
        val replaced = mutex.withLock {
            tasks.values.mapNotNull { entry -> entry.room?.takeIf { it.roomId == roomId } }
        }
        // Marks run on a snapshot after the lock is released; Mutex is not reentrant, so a
        // callback into the hub would otherwise hang.
        replaced.forEach { it.mark() }
    }

    suspend fun unregister(id: UUID) {
        // Cancel runs outside the lock; an unknown id is a no-op.
        mutex.withLock { tasks.remove(id) }?.task?.cancel()
    }

    /// Invalidates every task registered for [topic].
    suspend fun invalidate(topic: SyncTopic) {
        val matching = mutex.withLock {
            tasks.values.filter { topic in it.topics }.map { it.task }
        }
        // A task unregistered after the snapshot may still be invalidated once.
        matching.forEach { it.invalidate() }
    }

    /// Passes a hint-driven invalidation to every task registered for [topic].
    suspend fun hint(topic: SyncTopic) {
        val matching = mutex.withLock {
            tasks.values.filter { topic in it.topics }.map { it.task }
        }
        matching.forEach {
            it.invalidateByHint()
        }
    }

    /// Invalidates every registered task.
    suspend fun invalidateAll() {
        val all = mutex.withLock { tasks.values.map { it.task } }
        all.forEach { it.invalidate() }
    }

    /// Number of currently registered tasks.
    suspend fun registeredCount(): Int = mutex.withLock { tasks.size }
}
