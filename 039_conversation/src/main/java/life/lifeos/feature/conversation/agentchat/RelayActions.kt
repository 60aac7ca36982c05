package life.lifeos.feature.conversation.agentchat

/**
 * What tapping the relay-status entry does: **Stop** and **Retry**. Either is absent
 * (null) when it cannot be offered on this run.
 */
class RelayActions(
    val stopping: Boolean,
    val stop: (() -> Unit)?,
    val retry: (() -> Unit)?,
    val refresh: RelayRefresh? = null,
)
