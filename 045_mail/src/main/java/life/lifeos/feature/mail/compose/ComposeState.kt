package life.lifeos.feature.mail.compose

/** The compose screen's state: the form, whether it has been checked, and the phase of the send. */
data class ComposeState(val form: ComposeForm, val checked: Boolean = false, val phase: ComposePhase = ComposePhase.Editing) {
  /** Derived, never held — see [ComposeProblems]. `null` until [checked]. */
  val problems: ComposeProblems? = if (checked) ComposeProblems.of(form) else null
}
