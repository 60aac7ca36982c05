package life.lifeos.desktop.secure

import life.lifeos.core.session.MemorySecureStore
import life.lifeos.core.session.SecureStore

/**
 * In-memory [SecureStore] whose contents do not outlive the process.
 * [durable] is false.
 */
class VolatileSecureStore : SecureStore {
    private val memory = MemorySecureStore()

    /**
     * False tells callers that secrets written here are lost at exit, so they cannot carry state
     * across restarts.
     */
    override val durable: Boolean = false

    override fun read(key: String): ByteArray? = memory.read(key)

    override fun write(
        key: String,
        value: ByteArray,
    ) = memory.write(key, value)

    override fun delete(key: String) = memory.delete(key)
}
