package life.lifeos.core.sync

import kotlin.ConsistentCopyVisibility
import kotlin.jvm.JvmInline

/**
 * A value the user has set but the server has not confirmed yet, told apart from
 * one the server has confirmed.
 */
@ConsistentCopyVisibility
data class OptimisticValue<Value : Any> private constructor(
    val confirmed: Value,
    val pending: Value?,
    private val issued: Int,
) {
    constructor(confirmed: Value) : this(confirmed, pending = null, issued = 0)

    /**
     * The pending value wins until it is settled or rejected.
     */
    val shown: Value get() = pending ?: confirmed
    val isPending: Boolean get() = pending != null

    /**
     * The confirmation is matched to the request it answers, not to whatever is
     * pending when it lands — a slow ack for an old value would otherwise settle
     * the current pending one.
     */
    fun request(value: Value): Requested<Value> =
        Requested(copy(pending = value, issued = issued + 1), Ticket(issued + 1))

    /**
     * Replace the confirmed value with the server's, keeping any pending one. Never a
     * confirmation of that request: settling stays [settle]'s alone, and rejecting
     * stays [reject]'s alone.
     */
    fun rebase(value: Value): OptimisticValue<Value> = copy(confirmed = value)

    /**
     * Always takes the server's value, but clears pending only for the latest request's ticket, so
     * an older ack leaves a newer pending value in place.
     */
    fun settle(ticket: Ticket, confirmed: Value): OptimisticValue<Value> =
        copy(confirmed = confirmed, pending = if (ticket == Ticket(issued)) null else pending)

    /**
     * A stale ticket's rejection leaves the newer pending value untouched.
     */
    fun reject(ticket: Ticket): OptimisticValue<Value> =
        if (ticket == Ticket(issued)) copy(pending = null) else this

    @JvmInline
    value class Ticket(private val number: Int)

    data class Requested<Value : Any>(val value: OptimisticValue<Value>, val ticket: Ticket)
}
