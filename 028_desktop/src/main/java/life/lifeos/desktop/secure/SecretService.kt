package life.lifeos.desktop.secure

/**
 * Narrow view of the D-Bus Secret Service, in plain Kotlin.
 */
internal interface SecretService {
    /** Secret for [attributes], or null if absent. */
    fun lookup(attributes: Map<String, String>): String?

    /** Store [secret] under [label] for [attributes]. */
    fun store(label: String, attributes: Map<String, String>, secret: String)

    /** Delete every item matching [attributes]. */
    fun clear(attributes: Map<String, String>)
}
