/*
 * Reads the maps leaves of a UI tree into typed Geo values. Each public reader goes through leaf,
 * which accepts only nodes with no children, bind or action. It wraps the props in GeoProps and
 * turns any GeoShapeRefused thrown while reading into null. The private readers nest: place reuses
 * rating, links and attribution, and route and taxi use end. valid dispatches on the type name, so
 * each check parses the node fully.
 */
package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import life.lifeos.core.contracts.UiNode

/**
 * The maps vocabulary of the UI tree: `Place`, `Places`, `Route`, `MapLinks`,
 * `Taxi` and `Rating` leaves, read into their typed shapes. Every link and
 * website address must pass [SiteLink]; a malformed shape reads as null.
 */
object UiGeoNodes {
    const val PLACE: String = "Place"
    const val PLACES: String = "Places"
    const val ROUTE: String = "Route"
    const val MAP_LINKS: String = "MapLinks"
    const val TAXI: String = "Taxi"
    const val RATING: String = "Rating"

    val types: Set<String> =
        setOf(PLACE, PLACES, ROUTE, MAP_LINKS, TAXI, RATING)

    /**
     * Public upper bound for the places list, which must hold between 1 and 10 entries.
     */
    const val MAX_PLACES: Int = 10
    private const val MAX_LINKS: Int = 4
    private const val MAX_URL: Int = 2000
    private const val MAX_KEY: Int = 8000
    private const val MAX_NOTE: Int = 200

    fun place(node: UiNode): GeoPlace? = leaf(node) { place(it) }

    fun places(node: UiNode): GeoPlaces? = leaf(node) { props ->
        val results = props.list("places", 1..MAX_PLACES).map { place(it.record()) }
        val stateItem = props.word("result")
        val mapItem = props.map("map")
        val detailsItem = props.record("attribution")
        GeoPlaces(stateItem, results, mapItem, attribution(detailsItem))
    }

    fun route(node: UiNode): GeoRoute? = leaf(node) { p ->
        p.number("distanceMeters", 0.0)
        p.number("durationSeconds", 0.0)
        GeoRoute(
            result = p.word("result"),
            mode = p.word("mode"),
            summary = p.label("summary"),
            from = end(p.record("from")),
            to = end(p.record("to")),
            map = p.map("map"),
            links = links(p, 0..MAX_LINKS),
            attribution = attribution(p.record("attribution")),
        )
    }

    fun mapLinks(node: UiNode): GeoMapLinks? = leaf(node) { p ->
        GeoMapLinks(
            target = p.word("target"),
            links = links(p, 1..MAX_LINKS),
        )
    }

    fun taxi(node: UiNode): GeoTaxi? = leaf(node) { p ->
        val optionItems = p.list("options", 1..MAX_LINKS).map { link(it.record()) }
        val resultItem = p.word("result")
        // The start point is optional and reads as null when absent, while the destination record
        // is always required.
        val fromDetails = p.nullableRecord("from")
        val fromItem = if (fromDetails != null) end(fromDetails) else null
        val toItem = end(p.record("to"))
        GeoTaxi(resultItem, fromItem, toItem, optionItems)
    }

    fun rating(node: UiNode): GeoRating? = leaf(node) { rating(it) }

    /** Whether [node] is one of the maps leaves with a complete, safe shape. */
    fun valid(node: UiNode): Boolean = when (node.type) {
        PLACE -> place(node) != null
        PLACES -> places(node) != null
        ROUTE -> route(node) != null
        MAP_LINKS -> mapLinks(node) != null
        TAXI -> taxi(node) != null
        RATING -> rating(node) != null
        else -> false
    }

    private fun place(p: GeoProps): GeoPlace {
        // The distance and photo fields are read but not kept in the GeoPlace.
        p.nullableNumber("distanceMeters", 0.0)
        p.nullableText("photo", 0..MAX_KEY)
        // An unacceptable website becomes null and the place still reads. A bad link address, by
        // contrast, throws and refuses the whole place.
        return GeoPlace(
            id = p.word("place"),
            name = p.label("name"),
            category = p.nullableText("category"),
            address = p.nullableText("address"),
            locality = p.nullableText("locality"),
            latitude = p.latitude("latitude"),
            longitude = p.longitude("longitude"),
            distance = p.nullableText("distanceText"),
            rating = p.nullableRecord("rating")?.let { rating(it) },
            hours = p.nullableText("hours"),
            phone = p.nullableText("phone"),
            website = p.nullableText("website", 0..MAX_URL)?.takeIf { SiteLink.of(it) != null },
            number = p.nullableInt("number", 1..99),
            links = links(p, 0..MAX_LINKS),
            attribution = attribution(p.record("attribution")),
            note = p.nullableText("note", 1..MAX_NOTE),
            photos = GeoPhotos.of(p.get("photos")),
        )
    }

    /**
     * Double.MIN_VALUE is the smallest positive Double, not the most negative one.
     */
    private fun rating(p: GeoProps) = GeoRating(
        value = p.number("value", 0.0),
        max = p.number("max", Double.MIN_VALUE),
        count = p.nullableInt("count", 0..Int.MAX_VALUE),
    )

    private fun attribution(p: GeoProps): GeoAttribution {
        // The provider is read but not stored in GeoAttribution.
        p.word("provider")
        return GeoAttribution(
            text = p.label("text"),
            url = p.nullableText("url", 0..Int.MAX_VALUE),
            display = p.word("display"),
        )
    }

    private fun end(p: GeoProps) = GeoRouteEnd(
        label = p.nullableText("label"),
        latitude = p.nullableLatitude("latitude"),
        longitude = p.nullableLongitude("longitude"),
    )

    private fun links(props: GeoProps, count: IntRange): List<GeoLink> =
        props.list("links", count).map { link(it.record()) }

    /**
     * Throws GeoShapeRefused when the url is longer than 2000 characters or SiteLink rejects it.
     * Price and eta are read and dropped. The returned GeoLink carries the checked address,
     * targetItem.
     */
    private fun link(props: GeoProps): GeoLink {
        val location = props.word("url")
        val targetItem =
            location.takeIf { it.length <= MAX_URL && SiteLink.of(it) != null }
                ?: throw GeoShapeRefused()
        props.nullableText("price")
        props.nullableText("eta")
        return GeoLink(props.word("provider"), props.label("label"), location)
            .let { GeoLink(props.word("provider").let { _ -> it.provider }, it.label, targetItem) }
    }

    /**
     * An absent or JSON null map reads as no map. An object that UiMapNode rejects, or any
     * non-object value, refuses the whole leaf.
     */
    private fun GeoProps.map(key: String): UiMap? = when (val raw = get(key)) {
        null, JsonNull -> null
        is JsonObject -> UiMapNode.of(raw) ?: throw GeoShapeRefused()
        else -> throw GeoShapeRefused()
    }

    /**
     * A list entry that is not a JSON object refuses the leaf.
     */
    private fun JsonElement.record(): GeoProps =
        GeoProps(this as? JsonObject ?: throw GeoShapeRefused())

    /** Reads [node] only when it is a bare leaf; a refused shape reads as null. */
    private fun <T> leaf(node: UiNode, read: (GeoProps) -> T): T? =
        when {
            // A node carrying children, a binding or an action is not a bare leaf, so it reads as
            // null before its props are looked at.
            node.children != null -> null
            node.bind != null -> null
            node.action != null -> null
            else -> try {
                // The node's props map is wrapped as a JsonObject so the readers can use GeoProps
                // accessors.
                read(GeoProps(JsonObject(node.props)))
            } catch (refused: GeoShapeRefused) {
                null
            }
        }
}
