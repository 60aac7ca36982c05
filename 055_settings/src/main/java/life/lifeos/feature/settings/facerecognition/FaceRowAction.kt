package life.lifeos.feature.settings.facerecognition

/**
 * One per-row action chip: its title, label, test id, whether it is
 * [enabled], and the click callback.
 */
internal class FaceRowAction(
    val title: String,
    val label: String,
    val testId: String,
    val enabled: Boolean,
    val onClick: () -> Unit,
)
