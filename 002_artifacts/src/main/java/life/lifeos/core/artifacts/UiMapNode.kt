/*
 * Checks the JSON props of a static Map node and turns them into a UiMap, or null if anything is
 * malformed. `of(node)` first rejects nodes that have children, a bind or an action. `of(props)`
 * then checks the point count and the text fields, and builds each point and the optional line
 * through `point`, `line` and `coordinate`. One bad field rejects the whole map rather than just
 * the item it is in. `words` turns parsed points back into plain text lines.
 */
package life.lifeos.core.artifacts

import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.maps.MapCoordinate
import life.lifeos.core.maps.MapLine
import life.lifeos.core.maps.MapPoint

/** Reads static `Map` nodes. */
object UiMapNode {
    const val TYPE = "Map"
    /**
     * An empty points array is rejected, as is one with more than 20 entries.
     */
    const val MAX_POINTS = 20
    /**
     * A route line needs between 2 and 500 coordinate pairs.
     */
    const val MAX_LINE = 500
    private val WORDS = listOf("image", "result", "attribution")

    fun points(node: UiNode): List<MapPoint>? = of(node)?.points

    fun of(node: UiNode): UiMap? =
        if (node.children != null || node.bind != null || node.action != null) null
        else of(JsonObject(node.props))

    fun of(props: JsonObject): UiMap? {
        val points = props["points"] as? JsonArray ?: return null
        if (points.size !in 1..MAX_POINTS) return null
        // An absent text key passes, but a key that is present with a value geoWord cannot read
        // rejects the map, so bad text is never silently stored as null.
        if (WORDS.any { props[it] != null && props[it].geoWord() == null }) return null
        return UiMap(
            points = points.map { point(it) ?: return null },
            line = props["line"]?.let { line(it) ?: return null },
            image = props["image"].geoWord(),
            result = props["result"].geoWord(),
            attribution = props["attribution"].geoWord(),
        )
    }

    /** One line per point: its label, or its coordinates when it has none. */
    fun words(points: List<MapPoint>): String =
        points.joinToString("\n") { it.label ?: coordinates(it) }

    private fun point(element: JsonElement): MapPoint? {
        val item = element as? JsonObject ?: return null
        val latitude = item["latitude"].geoNumber()?.takeIf { it in -90.0..90.0 } ?: return null
        val longitude = item["longitude"].geoNumber()?.takeIf { it in -180.0..180.0 } ?: return null
        // A missing or JSON null accuracy becomes null; any other value must be a positive number,
        // so 0 rejects the node.
        val accuracy = item["accuracy"]
            ?.let { if (it is JsonNull) null else it.geoNumber()?.takeIf { n -> n > 0 } ?: return null }
        // Approximate must be a real JSON boolean: the string "true" or an explicit null rejects
        // the node, and a missing key means false.
        val approximate = item["approximate"]?.let {
            val text = it as? JsonPrimitive ?: return null
            if (text.isString) return null
            text.booleanOrNull ?: return null
        } ?: false
        val label = item["label"]?.let { it.geoWord() ?: return null }
        val number = item["number"]?.let {
            val n = it.geoNumber() ?: return null
            // Only whole numbers from 1 to 99 are accepted, so 3.0 becomes 3 while 2.5, 0 or 100
            // reject the node.
            if (n % 1.0 != 0.0 || n < 1 || n > 99) return null
            n.toInt()
        }
        val kind = item["kind"]?.let { it.geoWord() ?: return null }
        // A missing kind or "place" means a plain point and "origin" marks the origin; any other
        // kind rejects the node.
        val origin = when (kind) {
            null, "place" -> false
            "origin" -> true
            else -> return null
        }
        return MapPoint(latitude, longitude, accuracy, approximate, label, number, origin)
    }

    private fun line(element: JsonElement): MapLine? {
        val item = element as? JsonObject ?: return null
        // Mode is only checked for readability and is not kept in the MapLine.
        if (item["mode"] != null && item["mode"].geoWord() == null) return null
        val coordinates = item["coordinates"] as? JsonArray ?: return null
        if (coordinates.size !in 2..MAX_LINE) return null
        return MapLine(coordinates.map { coordinate(it) ?: return null })
    }

    private fun coordinate(element: JsonElement): MapCoordinate? {
        val item = element as? JsonArray ?: return null
        // Each coordinate is a two-element array ordered latitude first, then longitude.
        if (item.size != 2) return null
        return MapCoordinate(
            latitude = item[0].geoNumber()?.takeIf { it in -90.0..90.0 } ?: return null,
            longitude = item[1].geoNumber()?.takeIf { it in -180.0..180.0 } ?: return null,
        )
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on any device, so 48.8584, 2.2945 becomes
     * "48.858400, 2.294500".
     */
    private fun coordinates(point: MapPoint): String =
        String.format(Locale.ROOT, "%.6f, %.6f", point.latitude, point.longitude)
}
