package life.lifeos.core.maps

/**
 * The two map themes. The light style is OpenFreeMap's "liberty"; the dark style
 * is bundled with the package.
 */
enum class MapTheme {
	Light,

	Dark;

	val style: MapStyle
		get() = when (this) {
			Light -> MapStyle.Url(LIBERTY_STYLE_URL)
			// The first Dark read loads the bundled JSON and throws if it is absent.
			Dark -> MapStyle.Json(darkStyle)
		}

	companion object {
		fun of(dark: Boolean): MapTheme = if (dark) Dark else Light
	}
}
