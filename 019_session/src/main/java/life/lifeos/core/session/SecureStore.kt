/*
 * Reads, writes and deletes byte values by string key; durable defaults to true unless overridden.
 */
package life.lifeos.core.session

// The platform's secret storage.
public interface SecureStore {
    public val durable: Boolean get() = true

    public fun read(key: String): ByteArray?

    public fun write(key: String, value: ByteArray)

    public fun delete(key: String)
}
