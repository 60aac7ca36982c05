/*
 * Supplies the fallback for list elements that fail to decode; substitute always returns null, so
 * nothing replaces them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

/**
 * Stand-ins for list elements that fail to decode. No element type has one, so
 * [TolerantListSerializer] drops every unreadable element.
 */
object UnreadableElements {
    @Suppress("UNUSED_PARAMETER")
    fun <T> substitute(element: KSerializer<T>, raw: JsonElement): T? = null
}
