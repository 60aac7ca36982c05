/*
 * Maps GeoRouteMode to its raw wire string; decoding uses GeoRouteMode.of, so unrecognized strings
 * become Unknown.
 */
package life.lifeos.core.contracts

object GeoRouteModeSerializer : OpenEnumSerializer<GeoRouteMode>(
    serialName = "GeoRouteMode",
    decode = GeoRouteMode::of,
    rawOf = { it.raw },
)
