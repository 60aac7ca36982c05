package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

import life.lifeos.core.contracts.UiNode

internal fun UiNode.string(name: String): String? = props[name]?.text()

/**
 * Absent or non-string props read as an empty string.
 */
internal fun UiNode.text(name: String): String = string(name).orEmpty()

// Only non-string primitives count; a quoted "true" or "3" reads as absent.
internal fun UiNode.flag(name: String): Boolean =
    (props[name] as? JsonPrimitive)?.takeUnless { it.isString }?.booleanOrNull ?: false

/**
 * Fractions truncate toward zero, so 2.9 reads as 2; out-of-range values clamp to Int bounds.
 */
internal fun UiNode.number(name: String): Int? =
    (props[name] as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull?.toInt()

/** A flat string list in a wire bag. Missing or mistyped reads become empty. */
internal fun UiNode.strings(name: String): List<String> =
    (props[name] as? JsonArray)?.map { it.text().orEmpty() } ?: emptyList()

/** A row grid in a wire bag. */
internal fun UiNode.grid(name: String): List<List<String>> =
    (props[name] as? JsonArray)?.map {
        (it as? JsonArray)?.map { cell -> cell.text().orEmpty() } ?: emptyList()
    } ?: emptyList()

/** Keyed records in a wire bag. */
internal fun UiNode.records(name: String): List<Map<String, String>> =
    (props[name] as? JsonArray)?.mapNotNull { record ->
        (record as? JsonObject)?.mapValues { it.value.text().orEmpty() }
    } ?: emptyList()

/**
 * Only string primitives count; numbers, booleans, JSON null and nested values read as null.
 */
private fun JsonElement.text(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.content
