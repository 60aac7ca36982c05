package life.lifeos.feature.mail.list

/** Callbacks a list row emits. */
class ListActions(
    val open: (mailId: String) -> Unit,
    val more: () -> Unit,
    val retry: () -> Unit,
)
