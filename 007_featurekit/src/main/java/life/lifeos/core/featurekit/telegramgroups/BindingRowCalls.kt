package life.lifeos.core.featurekit.telegramgroups

/** The per-mode row callbacks. */
class BindingRowCalls(
    val onCheck: () -> Unit,
    val onReconnect: (() -> Unit)?,
    val onDisconnect: () -> Unit,
)
