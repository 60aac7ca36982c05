/*
 * Projects map marks and a route from latitude and longitude to screen pixels around a MapCamera,
 * then paints them all in one Compose Canvas. screenMarks and screenLine both go through
 * screenPoint, so their output shares one origin: the centre of the view. MapMarksLayer takes that
 * output and draws it in fixed layers: route, area circles, plain pins, numbered markers, and
 * route-end markers on top. Later layers cover earlier ones where they overlap.
 */
package life.lifeos.core.maps

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle as TextStyleToken
import life.lifeos.core.designsystem.drawRouteEnd
import life.lifeos.core.designsystem.drawRouteStart
import life.lifeos.core.designsystem.textStyle

/**
 * Sizes are diameters and ring widths. The code halves each diameter and subtracts the ring, so an
 * 18 dp pin gets a 9 dp halo disk and a 6 dp accent dot.
 */
private val PIN_DIAMETER = 18.dp
private val PIN_RING = 3.dp
private val NUMBER_DIAMETER = 24.dp
private val NUMBER_RING = 2.dp
private val SELECTED_DIAMETER = 40.dp
private val SELECTED_RING = 3.dp
private val ROUTE_WIDTH = 4.dp
private val ROUTE_CASING = 7.dp
private val AREA_EDGE = 1.dp
private const val AREA_FILL_ALPHA = 0.16f
private const val AREA_EDGE_ALPHA = 0.5f

/**
 * A mark's radius turns meters into pixels by dividing by WebMercator.metersPerDp and multiplying
 * by density. For example, 100 m at 2 from metersPerDp and density 3 gives 50 dp, or 150 px. Marks
 * without radiusMeters keep a null radius.
 */
fun MapCamera.screenMarks(
    marks: List<MapMark>,
    size: IntSize,
    density: Float,
): List<ScreenMark> = marks.map { mark ->
    ScreenMark(
        center = screenPoint(mark.latitude, mark.longitude, size, density),
        radius = mark.radiusMeters?.let {
            (it / WebMercator.metersPerDp(mark.latitude, zoom) * density).toFloat()
        },
        pin = mark.pin,
        number = mark.number,
        routeEnd = mark.routeEnd,
    )
}

/** The screen positions of [line]'s coordinates, or none without a line. */
fun MapCamera.screenLine(
    line: MapLine?,
    size: IntSize,
    density: Float,
): List<Offset> = line?.coordinates.orEmpty().map {
    // If the line has one point, it still maps to an offset, but MapMarksLayer draws no route for
    // fewer than two points.
    screenPoint(it.latitude, it.longitude, size, density)
}

/**
 * The offset from the camera's WebMercator position is scaled by density and shifted by half of
 * size. A point at the camera's own coordinates therefore lands at the centre, for example x = 540
 * on a 1080-wide view.
 */
private fun MapCamera.screenPoint(
    latitude: Double,
    longitude: Double,
    size: IntSize,
    density: Float,
): Offset = Offset(
    x = (((WebMercator.x(longitude, zoom) - WebMercator.x(this.longitude, zoom)) * density
        + size.width / 2.0)).toFloat(),
    y = (((WebMercator.y(latitude, zoom) - WebMercator.y(this.latitude, zoom)) * density
        + size.height / 2.0)).toFloat(),
)

/**
 * Every mark a map carries, drawn over its base in one layer.
 *
 * [line] is the route, drawn beneath the markers. [selected] is the number of
 * the marker drawn larger than the rest.
 */
@Composable
fun MapMarksLayer(
    marks: List<ScreenMark>,
    modifier: Modifier = Modifier,
    line: List<Offset> = emptyList(),
    selected: Int? = null,
) {
    val accent = Palette.accent
    val halo = Palette.surface
    val onAccent = Palette.onAccent
    val labels = rememberTextMeasurer()
    val numberStyle = textStyle(TextStyleToken.Caption).copy(color = onAccent)
    // The selected marker carries a larger figure.
    val selectedStyle = textStyle(TextStyleToken.TitleS).copy(color = onAccent)
    // `density` inside the Canvas block is the draw scope's own density.
    Canvas(modifier = modifier.fillMaxSize()) {
        // The wider halo stroke is drawn first and the accent stroke over it. This leaves a 1.5 dp
        // halo border on each side of the 4 dp route.
        if (line.size >= 2) {
            val polyline = Path().also {
                it.moveTo(line.first().x, line.first().y)
                line.drop(1).forEach { point -> it.lineTo(point.x, point.y) }
            }
            drawPath(
                path = polyline,
                color = halo,
                style = Stroke(
                    width = ROUTE_CASING.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
            drawPath(
                path = polyline,
                color = accent,
                style = Stroke(
                    width = ROUTE_WIDTH.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }
        val edge = AREA_EDGE.toPx()
        // Only marks with a radius get a translucent disk and a thin edge. These are drawn before
        // any pin, so pins stay visible on top of them.
        marks.forEach { mark ->
            val radius = mark.radius ?: return@forEach
            drawCircle(accent.copy(alpha = AREA_FILL_ALPHA), radius, mark.center)
            drawCircle(
                accent.copy(alpha = AREA_EDGE_ALPHA),
                radius,
                mark.center,
                style = Stroke(width = edge),
            )
        }
        val pradius = PIN_DIAMETER.toPx() / 2
        val pinRing = pradius - PIN_RING.toPx()
        // Route ends are kept apart from the places and drawn last.
        val (ends, free) = marks.partition { it.routeEnd != null }
        // Plain pins are non-route-end marks with pin set and no number. A mark with neither a pin
        // nor a number shows only its area, if it has one.
        free.filter { it.pin && it.number == null }.forEach { mark ->
            drawCircle(halo, pradius, mark.center)
            drawCircle(accent, pinRing, mark.center)
        }
        // The selected marker last, so no neighbour draws over the figure.
        val drawn = free.filter { it.number != null }.sortedBy { it.number == selected }
        drawn.forEach { mark ->
            val isSelected = mark.number == selected
            val radius = (if (isSelected) SELECTED_DIAMETER else NUMBER_DIAMETER).toPx() / 2
            drawCircle(halo, radius, mark.center)
            val ringWidth = if (isSelected) SELECTED_RING else NUMBER_RING
            drawCircle(accent, radius - ringWidth.toPx(), mark.center)
            // Each label is measured, then offset by half its measured size, so the text is
            // centred on the marker.
            val label = labels.measure(
                text = mark.number.toString(),
                style = if (isSelected) selectedStyle else numberStyle,
                density = Density(density),
            )
            drawText(
                textLayoutResult = label,
                topLeft = Offset(
                    x = mark.center.x - label.size.width / 2f,
                    y = mark.center.y - label.size.height / 2f,
                ),
            )
        }
        // Route-end marks are drawn in the sort order of their routeEnd values. Start draws the
        // start marker, and every other value draws the end marker.
        ends.sortedBy { it.routeEnd }.forEach { mark ->
            if (mark.routeEnd == RouteEnd.Start) drawRouteStart(mark.center)
            else drawRouteEnd(mark.center)
        }
    }
}
