package life.lifeos.core.featurekit.settings

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/** Reads one flag of a raw settings blob; absent, null, or non-boolean reads as null. */
fun Map<String, JsonElement>.flag(key: String): Boolean? =
    (this[key] as? JsonPrimitive)?.takeUnless { it.isString }?.booleanOrNull

/** Reads one string of a raw settings blob; absent, null, or non-string reads as null. */
fun Map<String, JsonElement>.word(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * Render primitive setting values without forcing every bundle to repeat
 * JsonPrimitive wrappers. Only null, booleans and strings are accepted.
 */
fun settingValue(value: Any?): JsonElement =
    when (value) {
        // Null becomes JsonNull, so the key stays present in the map.
        null -> JsonNull
        is Boolean -> JsonPrimitive(value)
        is String -> JsonPrimitive(value)
        else -> throw IllegalArgumentException("setting_value_kind:${value::class.simpleName}")
    }

/**
 * On a repeated key the later pair wins; a single unsupported value throws, and no map is built.
 */
fun settingValues(vararg pairs: Pair<String, Any?>): Map<String, JsonElement> =
    pairs.associate { (key, value) -> key to settingValue(value) }

/**
 * Settings matching is a subset check: every expected field must match, while
 * fields absent from [expected] are ignored. A missing field matches null.
 */
fun Map<String, JsonElement>.matches(expected: Map<String, JsonElement>): Boolean =
    expected.all { (key, value) -> this[key].normalized() == value.normalized() }

/**
 * A missing key and an explicit JSON null both become JsonNull, so an expected {"a": null} matches
 * a blob with no "a" at all.
 */
private fun JsonElement?.normalized(): JsonElement =
    if (this == null || this is JsonNull) JsonNull else this
