/*
 * Reads typed values from a JSON object and throws GeoShapeRefused when a piece is missing or
 * malformed. Required readers wrap their nullable ones and refuse on null, so an absent key and
 * JSON null count alike. Nested objects get a new reader with the same rules.
 */
package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * Typed reads from a JSON object: a required piece missing or malformed,
 * an out-of-domain number or a list size outside its range refuses with
 * [GeoShapeRefused]. Unknown keys pass.
 */
internal class GeoProps(private val props: JsonObject) {

    private companion object {
        /** Upper length limits; values past them refuse. */
        const val MAX_TEXT = 500
        const val MAX_LABEL = 200
    }

    fun get(name: String): JsonElement? = props[name]

    fun word(name: String): String = props[name].geoWord() ?: refuse()

    fun label(name: String): String =
        word(name).takeIf { it.length in 1..MAX_LABEL } ?: refuse()

    fun nullableText(name: String): String? = nullableText(name, 1..MAX_TEXT)

    fun nullableText(name: String, length: IntRange): String? {
        val element = props[name]
        if (element == null || element is JsonNull) return null
        val text = element.geoWord()
        // A present value that is not a word, or whose length is outside the range, refuses; with
        // the default range an empty string refuses.
        if (text == null || text.length !in length) refuse()
        return text
    }

    fun number(name: String, min: Double): Double =
        nullableNumber(name, min) ?: refuse()

    fun nullableNumber(name: String, min: Double): Double? {
        val element = props[name]
        if (element == null || element is JsonNull) return null
        val number = element.geoNumber()
        // The negated comparison also refuses NaN, since any comparison with NaN is false.
        if (number == null || !(number >= min)) refuse()
        return number
    }

    fun nullableInt(name: String, range: IntRange): Int? {
        // Negative infinity as the floor lets every number but NaN pass; the range check below
        // bounds it.
        val number = nullableNumber(name, Double.NEGATIVE_INFINITY) ?: return null
        // Exact or refuse, never silent rounding.
        if (number % 1.0 != 0.0 || number.toInt() !in range) refuse()
        return number.toInt()
    }

    fun latitude(name: String): Double = nullableLatitude(name) ?: refuse()
    fun longitude(name: String): Double = nullableLongitude(name) ?: refuse()

    fun nullableLatitude(name: String): Double? =
        nullableNumber(name, min = -90.0).takeIf { it == null || it <= 90.0 }.also {
            if (it == null && present(name)) refuse()
        }

    fun nullableLongitude(name: String): Double? =
        nullableNumber(name, min = -180.0).takeIf { it == null || it <= 180.0 }.also {
            if (it == null && present(name)) refuse()
        }

    fun list(name: String, count: IntRange): JsonArray =
        (props[name] as? JsonArray)?.takeIf { it.size in count } ?: refuse()

    fun record(name: String): GeoProps =
        nullableRecord(name) ?: refuse()

    fun nullableRecord(name: String): GeoProps? {
        val element = props[name]
        if (element == null || element is JsonNull) return null
        return GeoProps(element as? JsonObject ?: refuse())
    }

    private fun present(name: String): Boolean = props[name] != null && props[name] !is JsonNull

    /**
     * Returning Nothing lets refuse() stand on the right of an elvis in any typed expression.
     */
    private fun refuse(): Nothing = throw GeoShapeRefused()
}
