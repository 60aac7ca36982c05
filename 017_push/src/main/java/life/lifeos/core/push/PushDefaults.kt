package life.lifeos.core.push

/**
 * A durable string store keyed by name, used by `:core:push` for its own state.
 */
interface PushDefaults {
    /**
     * Null means nothing is stored under [key].
     */
    fun string(key: String): String?

    fun setString(
        key: String,
        value: String,
    )
}
