package life.lifeos.core.maps

import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Turns plain facts — coordinates with an optional accuracy, plus the screen they will be
 * drawn on — into the camera the map opens with.
 */
object MapFraming {
    const val PRECISE_ZOOM = 16.0
    const val AREA_ZOOM = 13.0

    // Up to CIRCLE_FROM_METERS a point is a bare pin; above AREA_FROM_METERS, or when the
    // point is approximate, it is shown as an area instead of a pin.
    const val CIRCLE_FROM_METERS = 30.0
    const val AREA_FROM_METERS = 1_000.0
    const val PRECISE_SPAN_METERS = 300.0
    const val AREA_SPAN_METERS = 3_000.0
    const val CIRCLE_ROOM = 2.5
    const val FRAME_PADDING = 24.0

    fun mark(point: MapPoint): MapMark {
        val accuracy = point.accuracy ?: 0.0
        // An approximate point with no accuracy still gets a 1,000 m circle, because max lifts the
        // radius to AREA_FROM_METERS.
        return if (point.approximate || accuracy > AREA_FROM_METERS) {
            MapMark(point.latitude, point.longitude, max(accuracy, AREA_FROM_METERS), pin = false)
        } else if (accuracy > CIRCLE_FROM_METERS) {
            MapMark(point.latitude, point.longitude, accuracy, pin = true)
        } else {
            MapMark(point.latitude, point.longitude, null, pin = true)
        }.copy(number = point.number, origin = point.origin, routeEnd = point.routeEnd)
    }

    /** The smallest ground a mark should be shown across. */
    fun span(mark: MapMark): Double {
        // A pin with a 100 m circle needs max(300, 250) = 300 m; an area of 2,000 m needs
        // max(3,000, 5,000) = 5,000 m.
        val floor = if (mark.pin) PRECISE_SPAN_METERS else AREA_SPAN_METERS
        return max(floor, (mark.radiusMeters ?: 0.0) * CIRCLE_ROOM)
    }

    fun camera(
        points: List<MapPoint>,
        frame: MapFrame,
        line: MapLine? = null,
    ): MapCamera {
        val marks = points.map(::mark) +
            (line?.coordinates.orEmpty()).map { MapMark(it.latitude, it.longitude, null, pin = true) }
        // Route line points always count as pins, so any line lifts the cap to PRECISE_ZOOM.
        val ceiling = if (marks.none { it.pin }) AREA_ZOOM else PRECISE_ZOOM

        val single = marks.singleOrNull()
        if (single != null) {
            val metersPerDp = WebMercator.metersPerDp(latitude = single.latitude)
            // Each zoom step halves meters per dp, so log2 of this ratio is the zoom; a ratio of
            // 1,024 gives zoom 10.
            val required = min(frame.width, frame.height) * metersPerDp / span(single)
            return MapCamera(
                latitude = single.latitude,
                longitude = single.longitude,
                zoom = min(ceiling, max(0.0, log2(required))),
            )
        }
        // With no points and no line, fitted gets an empty list and minOf throws
        // NoSuchElementException.
        return fitted(marks, frame, ceiling)
    }

    /** Zoom out until every mark fits. */
    private fun fitted(marks: List<MapMark>, frame: MapFrame, ceiling: Double): MapCamera {
        val ground = marks.map {
            val spread = (it.radiusMeters ?: 0.0) / WebMercator.metersPerDp(latitude = it.latitude)
            val x = WebMercator.x(it.longitude)
            val y = WebMercator.y(it.latitude)
            doubleArrayOf(x - spread, y - spread, x + spread, y + spread)
        }
        val west = ground.minOf { it[0] }
        val north = ground.minOf { it[1] }
        val east = ground.maxOf { it[2] }
        val south = ground.maxOf { it[3] }

        val usableWidth = max(frame.width - 2 * frame.padding, 1.0)
        val usableHeight = max(frame.height - 2 * frame.padding, 1.0)
        val span = max((east - west) / usableWidth, (south - north) / usableHeight)

        // Marks on one spot with no circles give zero span, where log2(1 / span) would be
        // infinite.
        val zoom = if (span <= 0.0) {
            ceiling
        } else {
            min(ceiling, max(0.0, log2(1.0 / span)))
        }
        return MapCamera(
            latitude = WebMercator.latitude((north + south) / 2),
            longitude = WebMercator.longitude((west + east) / 2),
            zoom = zoom,
        )
    }
}
