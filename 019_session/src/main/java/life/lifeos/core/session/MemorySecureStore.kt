/*
 * Holds store entries in a map locked per call.
 */
package life.lifeos.core.session

class MemorySecureStore : SecureStore {
    private val values = mutableMapOf<String, ByteArray>()
    /**
     * Copying on read and write detaches caller arrays from stored bytes.
     */
    override fun read(key: String): ByteArray? = synchronized(values) { values[key]?.copyOf() }
    override fun write(key: String, value: ByteArray) { synchronized(values) { values[key] = value.copyOf() } }
    override fun delete(key: String) { synchronized(values) { values.remove(key) } }
}
