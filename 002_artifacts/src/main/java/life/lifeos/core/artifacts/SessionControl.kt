package life.lifeos.core.artifacts

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Commands for a playback session's output loop: pause, resume, seek, rate and close,
 * all guarded by one lock and one condition.
 */
internal class SessionControl(
    private var rate: Float,
) {
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()

    private var paused = false
    private var seek: Long? = null
    private var rateChanged = false

    /**
     * Volatile so the output loop can poll this without taking the lock.
     */
    @Volatile
    var closed = false
        private set

    val isPaused: Boolean
        get() = lock.withLock { paused }

    /** True once closed or while a seek is pending. */
    val interrupted: Boolean
        get() = lock.withLock { closed || seek != null }

    /**
     * Pause does not signal, so a waiter sees it only on its next wake-up.
     */
    fun pause() = lock.withLock { paused = true }

    fun resume(rate: Float) = lock.withLock {
        paused = false
        changeRate(rate)
        changed.signalAll()
    }

    fun seek(millis: Long) = lock.withLock {
        seek = millis
        changed.signalAll()
    }

    fun rate(rate: Float) = lock.withLock {
        changeRate(rate)
        changed.signalAll()
    }

    fun close() = lock.withLock {
        closed = true
        changed.signalAll()
    }

    /** Returns once not paused, or when a seek, a rate change or a close is pending. */
    fun awaitWork() = lock.withLock {
        // The wait is looped so that spurious wake-ups re-check every condition.
        while (paused && seek == null && !rateChanged && !closed) changed.await()
    }

    /** Waits up to [millis] unless a seek is pending or closed; a change wakes it early. */
    fun awaitChange(millis: Long) = lock.withLock {
        // A single timed wait, not a loop; callers re-check state after it returns.
        if (seek == null && !closed) changed.await(millis, TimeUnit.MILLISECONDS)
    }

    fun takeSeek(): Long? = lock.withLock {
        // Only the most recent seek survives, and taking it clears it.
        val to = seek
        seek = null
        to
    }

    /** The new rate if it changed since the last call, otherwise null. */
    fun takeRate(): Float? = lock.withLock {
        if (!rateChanged) return null
        rateChanged = false
        rate
    }

    fun currentRate(): Float = lock.withLock { rate }

    private fun changeRate(next: Float) {
        // A rate equal to the current one raises no change flag.
        if (next == rate) return
        rate = next
        rateChanged = true
    }
}
