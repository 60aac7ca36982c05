package life.lifeos.core.artifacts

import kotlin.math.abs
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * One finite number of a GeoJSON element, or null. A string is not a measurement.
 */
fun JsonElement?.geoNumber(): Double? {
    val primitive = this as? JsonPrimitive ?: return null
    // A quoted "12" is refused even though its content parses.
    if (primitive.isString) return null
    // NaN fails the comparison and infinities exceed MAX_VALUE, so only finite numbers survive.
    return primitive.doubleOrNull?.takeIf { abs(it) <= Double.MAX_VALUE }
}

/** The content of a JSON string primitive, or null. */
fun JsonElement?.geoWord(): String? {
    val primitive = this as? JsonPrimitive ?: return null
    return if (primitive.isString) primitive.content else null
}
