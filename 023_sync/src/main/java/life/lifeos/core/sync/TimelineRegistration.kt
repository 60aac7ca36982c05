package life.lifeos.core.sync

import java.util.UUID
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Owns one timeline's hub registration and the task published to readers. */
internal class TimelineRegistration(
    private val name: String,
    private val dependencies: SyncDependencies
) {
    private val lock = Mutex()
    private var task: SyncTask? = null
    private var registration: UUID? = null
    private var started = false
    private var generation = 0

    /** Allocates one serialized start only when the loop is not already live. */
    suspend fun begin(): Int? = lock.withLock {
        if (started) return@withLock null
        started = true
        generation
    }

    /** Returns the hub task, waiting for any registration in progress to finish. */
    suspend fun current(): SyncTask? = lock.withLock { task }

    /** Registers a new task with the hub if this start still owns the slot. */
    suspend fun register(
        begun: Int,
        roomLost: Boolean,
        replacement: RoomReplacement,
        operation: suspend () -> Unit
    ): SyncTask? = lock.withLock {
        // The generation differs when end ran after begin returned this token.
        if (generation != begun || registration != null) {
            // Tear-down or another start owns the slot.
            return@withLock null
        }
        if (roomLost) {
            started = false
            return@withLock null
        }
        val replacementTask = SyncTask(name, dependencies.sleeper, dependencies.logger, operation)
        task = replacementTask
        registration = dependencies.hub.register(replacementTask, room = replacement)
        replacementTask
    }

    /** Reopens startup only if this exact pending start still owns the slot. */
    suspend fun abandon(begun: Int) {
        // NonCancellable lets a cancelled caller still reopen the slot; otherwise started stays
        // true and begin returns null forever.
        withContext(NonCancellable) {
            lock.withLock {
                if (generation == begun && registration == null) {
                    started = false
                }
            }
        }
    }

    suspend fun end() {
        lock.withLock {
            started = false
            // Bumping the generation makes every start already begun fail in register and abandon,
            // so a pending start cannot register after tear-down.
            generation++
        }
        release()
    }

    /**
     * Unlike end, the generation is kept, so a start already begun may still register.
     */
    suspend fun lost() {
        lock.withLock { started = false }
        release()
    }

    private suspend fun release() {
        // Only one caller takes the id, so unregister runs once per registration.
        val id = lock.withLock {
            val current = registration
            registration = null
            task = null
            current
        } ?: return
        withContext(NonCancellable) { dependencies.hub.unregister(id) }
    }
}
