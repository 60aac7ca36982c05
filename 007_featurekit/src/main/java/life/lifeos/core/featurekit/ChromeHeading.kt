package life.lifeos.core.featurekit

/** Текст заголовка top-bar. */
internal data class ChromeHeading(
    val title: String,
    val subtitle: String?,
    val busy: Boolean = false,
)
