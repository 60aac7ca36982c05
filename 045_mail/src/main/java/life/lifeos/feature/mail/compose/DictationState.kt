package life.lifeos.feature.mail.compose

/** Everything the dictation surface shows: its availability, its phase, and
 * the reason dictation cannot start, if there is one. */
data class DictationState(
    val availability: DictationAvailability = DictationAvailability.Checking,
    val phase: DictationPhase = DictationPhase.Idle,
    val failure: String? = null,
)
