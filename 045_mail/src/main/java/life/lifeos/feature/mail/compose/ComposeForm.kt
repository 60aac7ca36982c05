package life.lifeos.feature.mail.compose

import life.lifeos.core.navigation.MailComposeRoute

/**
 * The draft as the screen carries it: everything the user types, as typed.
 *
 * Plain strings, not parsed lists of addresses; what is wrong with them is computed on demand by
 * [ComposeProblems].
 */
data class ComposeForm(val to: String = "", val cc: String = "", val subject: String = "", val text: String = "") {
  /**
   * Recipient lists are joined with ", " so the user edits them as plain text, like any other
   * typed field.
   */
  companion object {
    /** The draft a route proposes — recipients, subject, text — which the user may still change. */
    fun of(route: MailComposeRoute) = ComposeForm(
      to = route.to.joinToString(", "),
      cc = route.cc.joinToString(", "),
      subject = route.subject,
      text = route.text,
    )
  }
}
