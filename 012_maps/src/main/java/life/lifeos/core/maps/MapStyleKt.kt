@file:JvmName("MapStyleKt")

package life.lifeos.core.maps

/** Dark style JSON, bundled as a resource next to [MapTheme]. */
internal val darkStyle: String by lazy {
	// The name resolves relative to MapTheme's package and is read once; a missing file throws.
	MapTheme::class.java.getResourceAsStream("map-style-dark.json")
		?.use { it.readBytes().decodeToString() }
		?: error("map_style_dark_missing")
}

internal const val LIBERTY_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty"

const val MAP_ATTRIBUTION: String = "© OpenFreeMap © OpenMapTiles © OpenStreetMap"
