/*
 * Pins down map math and framing with fixed numbers. WebMercator is checked at zoom 0 and 1, at
 * the clamped poles, for round trips and for ground metres per dp. MapFraming turns each point
 * into a pin or an approximate area, then chooses a camera that centres one pin or fits several.
 * The tests also cover snapshot keys ignoring labels and the dark theme's style document.
 */
package life.lifeos.core.maps

import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class MapRulesTest {
    /**
     * Absolute tolerance, 1e-6 unless a looser one is passed.
     */
    private fun near(expected: Double, actual: Double, tolerance: Double = 1e-6) =
        assertTrue(abs(expected - actual) <= tolerance, "expected $expected, got $actual")

    @Test
    fun mercatorProjectsAndInvertsOnTheWorldSquare() {
        // Zoom 0 is one 512-dp tile; each zoom step doubles it.
        near(256.0, WebMercator.x(0.0))
        // Latitude 0 at zoom 0 falls at the middle of the 512-dp square.
        near(256.0, WebMercator.y(0.0))
        // At zoom 1 the world is 1024 dp wide, so longitude 180 is its right edge.
        near(1024.0, WebMercator.x(180.0, zoom = 1.0))
        near(0.0, WebMercator.y(WebMercator.MAX_LATITUDE))
        // The poles clamp instead of running to infinity.
        near(WebMercator.y(WebMercator.MAX_LATITUDE), WebMercator.y(90.0))
        // Projecting then inverting at zoom 12 must return the same coordinates within the
        // tolerance.
        near(55.7558, WebMercator.latitude(WebMercator.y(55.7558, 12.0), 12.0))
        near(37.6173, WebMercator.longitude(WebMercator.x(37.6173, 12.0), 12.0))
        // About 78 km of ground per dp at the equator at zoom 0, half that one zoom in.
        near(78_271.5, WebMercator.metersPerDp(0.0), 1.0)
        near(WebMercator.metersPerDp(0.0) / 2, WebMercator.metersPerDp(0.0, 1.0))
    }

    @Test
    fun framingPicksMarksAndZoom() {
        // A 10 m accuracy still counts as a precise pin. A 100 m accuracy becomes the mark's
        // radius.
        assertTrue(MapFraming.mark(MapPoint(1.0, 2.0, accuracy = 10.0)).pin)
        assertEquals(100.0, MapFraming.mark(MapPoint(1.0, 2.0, accuracy = 100.0)).radiusMeters)
        val area = MapFraming.mark(MapPoint(1.0, 2.0, approximate = true))
        assertFalse(area.pin)
        assertEquals(MapFraming.AREA_FROM_METERS, area.radiusMeters)

        val frame = MapFrame(400.0, 300.0, MapFraming.FRAME_PADDING)
        // A lone precise pin is centred on itself, zoomed so the frame's shorter side spans its 300 m.
        val single = MapFraming.camera(listOf(MapPoint(55.75, 37.61)), frame)
        assertEquals(55.75, single.latitude)
        assertEquals(37.61, single.longitude)
        near(MapFraming.PRECISE_SPAN_METERS, WebMercator.metersPerDp(55.75, single.zoom) * 300.0, 1e-3)
        // At the equator the same pin would need more than the precise zoom, so the cap holds.
        assertEquals(MapFraming.PRECISE_ZOOM, MapFraming.camera(listOf(MapPoint(0.0, 0.0)), MapFrame(4000.0, 4000.0, 0.0)).zoom)
        // Two pins: the camera sits between them and zooms out until both fit the padded frame.
        val pair = MapFraming.camera(listOf(MapPoint(55.0, 37.0), MapPoint(56.0, 38.0)), frame)
        // Longitudes average linearly to 37.5. The latitude midpoint depends on the projection,
        // hence only a range check.
        near(37.5, pair.longitude)
        assertTrue(pair.latitude > 55.0 && pair.latitude < 56.0)
        // Projected into a 400 by 300 view at density 1, both marks land inside it.
        val marks = pair.screenMarks(listOf(MapPoint(55.0, 37.0), MapPoint(56.0, 38.0)).map(MapFraming::mark), IntSize(400, 300), 1f)
        assertTrue(marks.all { it.center.x in 0f..400f && it.center.y in 0f..300f })
        assertTrue(pair.zoom < MapFraming.PRECISE_ZOOM)
    }

    @Test
    fun snapshotKeysIgnoreLabels() {
        val camera = MapCamera(1.0, 2.0, 10.0)
        assertEquals(
            MapSnapshotKey.of(listOf(MapPoint(1.0, 2.0, label = "a")), camera, MapTheme.Light, IntSize(10, 10)),
            MapSnapshotKey.of(listOf(MapPoint(1.0, 2.0, label = "b")), camera, MapTheme.Light, IntSize(10, 10)),
        )
    }

    @Test
    fun darkStyleShipsAsAMapLibreDocument() {
        val style = MapTheme.Dark.style as MapStyle.Json
        assertTrue("\"version\": 8" in style.json && "tiles.openfreemap.org" in style.json)
    }
}
