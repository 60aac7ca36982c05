/*
 * Keeps a signed-in or signed-out mark plus a generation counter in PushDefaults, guarded by one
 * lock shared by all instances. Every sign-in or sign-out bumps the generation, capture snapshots
 * it, and the resulting Delivery lets publish detect any change made after the snapshot.
 */
package life.lifeos.core.push

class PushSessionMark(
    private val defaults: PushDefaults,
) {
    val signedOut: Boolean
        get() = synchronized(lock) {
            isSignedOut(defaults.string(KEY))
        }

    fun signIn() = change(SIGNED_IN)
    fun signOut() = change(SIGNED_OUT)

    fun capture(): Delivery? = synchronized(lock) {
        val value = defaults.string(KEY)
        // A mark never written reads as null and counts as signed in, so capture still returns a
        // Delivery.
        if (isSignedOut(value)) null else Delivery(
            session = this,
            value = defaults.string(GENERATION_KEY),
        )
    }

    private fun change(state: String) {
        synchronized(lock) {
            // A missing or non-numeric generation counts as 0, so the first change stores 1.
            val generation = defaults.string(GENERATION_KEY)?.toLongOrNull() ?: 0L
            defaults.setString(GENERATION_KEY, (generation + 1).toString())
            defaults.setString(KEY, state)
        }
    }

    // Runs the action only if the session has not changed since the delivery was captured.
    private fun publish(
        expected: String?,
        action: () -> Boolean,
    ): Boolean = synchronized(lock) {
        val same = defaults.string(GENERATION_KEY) == expected
        // Example: captured generation 3, then signOut stores 4, so publish returns false without
        // running the action.
        if (same && !isSignedOut(defaults.string(KEY))) action() else false
    }

    class Delivery internal constructor(
        private val session: PushSessionMark,
        private val value: String?,
    ) {
        fun publish(action: () -> Boolean): Boolean =
            session.publish(value, action)
    }

    private companion object {
        const val KEY = "lifeos:push:session"
        const val GENERATION_KEY = "lifeos:push:session-generation"
        const val SIGNED_IN = "in"
        const val SIGNED_OUT = "out"
        val lock = Any()

        fun isSignedOut(value: String?): Boolean = value == SIGNED_OUT
    }
}
