package life.lifeos.core.maps

/** A style either resolves server-side (the light liberty URL) or ships in the package (dark). */
sealed interface MapStyle {

	data class Url(val url: String) : MapStyle

	/**
	 * Carries the whole style document rather than a location to fetch.
	 */
	data class Json(val json: String) : MapStyle
}
