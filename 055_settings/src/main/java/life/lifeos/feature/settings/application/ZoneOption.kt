package life.lifeos.feature.settings.application

/** One selectable option in a zone. */
public data class ZoneOption(
    val title: String,
    val subtitle: String?,
    val selected: Boolean,
    val testId: String,
)
