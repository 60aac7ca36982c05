package life.lifeos.feature.telegram.settings

/**
 * Mutations on one account's settings: its push toggle, its Disconnect request
 * and its agent-access toggle.
 */
class AccountBlockActions(
    val setPush: (Boolean) -> Unit,
    val askDisconnect: () -> Unit,
    /** Default no-op. */
    val setAgentAccess: (Boolean) -> Unit = {},
)
