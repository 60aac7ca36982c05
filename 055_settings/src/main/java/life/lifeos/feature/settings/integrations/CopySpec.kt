package life.lifeos.feature.settings.integrations

/** One value offered for copying, with its label and test id. */
class CopySpec(
    val label: String,
    val value: String,
    val testId: String,
    val secure: Boolean = false,
)
