/*
 * Derives a draft's problems from a ComposeForm by reading the to and cc strings through
 * MailRecipients and flagging a draft whose subject and text are both blank.
 */
package life.lifeos.feature.mail.compose

/** What is wrong with a draft, derived from the form rather than held. */
data class ComposeProblems(val to: RecipientProblem?, val cc: RecipientProblem?, val empty: Boolean) {
  val any get() = to != null || cc != null || empty

  companion object {
    fun of(form: ComposeForm): ComposeProblems {
      return ComposeProblems(
        to = problem(MailRecipients.read(form.to), required = true),
        cc = problem(MailRecipients.read(form.cc), required = false),
        empty = form.subject.isBlank() && form.text.isBlank(),
      )
    }

    /**
     * The order ranks the faults so that a field reports one only: a required field with no
     * addresses is Missing, and invalid entries outrank too many.
     */
    private fun problem(typed: Recipients, required: Boolean): RecipientProblem? = when {
      required && typed.addresses.isEmpty() -> RecipientProblem.Missing
      typed.invalid.isNotEmpty() -> RecipientProblem.Invalid(typed.invalid)
      typed.tooMany -> RecipientProblem.TooMany
      else -> null
    }
  }
}
