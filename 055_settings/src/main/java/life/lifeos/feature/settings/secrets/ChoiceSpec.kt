package life.lifeos.feature.settings.secrets

/** A menu-choice dialog's content and enabledness. */
data class ChoiceSpec(
    val title: String,
    val testId: String,
    val options: List<ChoiceOption>,
    val enabled: Boolean,
)
