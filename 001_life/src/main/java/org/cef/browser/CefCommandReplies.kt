/*
 * Matches DevTools replies to pending calls, including calls that do not yet know their message
 * id. A caller gets a Call from start, binds it once the id is issued, and awaits its reply.
 * receive completes the bound call or holds the reply for an unbound one. One lock guards every
 * table, and close fails all pending calls and refuses new ones.
 */
package org.cef.browser

import kotlinx.coroutines.CompletableDeferred

internal class CefCommandReplies {
    /**
     * reply is completed at most once, and messageId stays null until bind.
     */
    class Call {
        val reply = CompletableDeferred<String>()
        var messageId: Int? = null
    }

    private val lock = Any()
    private val active = HashSet<Call>()
    private val waiting = HashMap<Int, Call>()
    // Replies that arrived before their call was bound to a message id.
    private val early = HashMap<Int, Result<String>>()
    private var closed = false

    fun start(): Call = synchronized(lock) {
        if (closed) throw CefProtocolException("session_closed")
        Call().also { active.add(it) }
    }

    fun bind(call: Call, messageId: Int) {
        synchronized(lock) {
            // A call that was already completed, cancelled or closed is ignored, so a late bind
            // cannot revive it.
            if (!active.contains(call)) return
            call.messageId = messageId
            val received = early.remove(messageId)
            if (received == null) {
                waiting[messageId] = call
            } else {
                complete(call, received)
            }
            clearUnclaimed()
        }
    }

    fun receive(messageId: Int, reply: Result<String>) {
        synchronized(lock) {
            val call = waiting.remove(messageId)
            if (call != null) {
                complete(call, reply)
                return
            }
            // A reply is kept only while some active call is unbound, since only such a call could
            // claim it; otherwise it is dropped.
            if (active.any { it.messageId == null }) early[messageId] = reply
        }
    }

    fun cancel(call: Call) {
        synchronized(lock) {
            active.remove(call)
            call.messageId?.let(waiting::remove)
            // This has no effect on a deferred that already completed, so a delivered reply stays
            // intact.
            call.reply.cancel()
            clearUnclaimed()
        }
    }

    fun close() {
        synchronized(lock) {
            closed = true
            active.forEach { it.reply.completeExceptionally(CefProtocolException("session_closed")) }
            active.clear()
            waiting.clear()
            early.clear()
        }
    }

    private fun complete(call: Call, result: Result<String>) {
        active.remove(call)
        result.fold(
            onSuccess = call.reply::complete,
            onFailure = call.reply::completeExceptionally
        )
    }

    // Early replies can only be claimed by calls still waiting for their message id.
    private fun clearUnclaimed() {
        if (active.all { it.messageId != null }) {
            early.clear()
        }
    }
}
