package life.lifeos.feature.mail.compose

import life.lifeos.core.designsystem.FieldCursor

/** The live dictation bundle: state, the ticking time, the caret of the field
 * the dictation writes into, and the tap action. */
class DictationView(
    val state: DictationState,
    val elapsedSeconds: Double,
    val cursor: FieldCursor,
    val onTap: () -> Unit,
)
