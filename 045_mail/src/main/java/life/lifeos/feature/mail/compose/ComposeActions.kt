package life.lifeos.feature.mail.compose

/** What the compose screen can ask for: an edited form, or a send. */
class ComposeActions(val edit: (ComposeForm) -> Unit, val send: () -> Unit)
