package life.lifeos.feature.mail.thread

/** Callbacks for the reply composer and the thread actions, bundled once. */
class ThreadActions(
    val retry: () -> Unit,

    val edit: (String) -> Unit,

    val send: () -> Unit,

    val act: (ThreadAction) -> Unit,
)
