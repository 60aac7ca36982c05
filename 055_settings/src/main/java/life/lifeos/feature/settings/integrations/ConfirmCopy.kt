package life.lifeos.feature.settings.integrations

/** The text of a destructive confirmation, and the label of the button that does it. */
class ConfirmCopy(
    val title: String,
    val lines: List<String>,
    val submit: String,
)
