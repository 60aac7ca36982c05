package life.lifeos.feature.settings.secrets

/** One option of a menu-choice dialog. */
data class ChoiceOption(
    val id: String,
    val title: String,
)
