package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An invocable operation on a file. The kind list is an open set —
 * unknown kinds round-trip via [Unknown].
 */
@Serializable(with = FileIntentSerializer::class)
sealed interface FileIntent {
    /** A kind this client doesn't know; the original JSON value is preserved. */
    data class Unknown(val raw: JsonElement) : FileIntent

    companion object {
    }
}
