package life.lifeos.feature.settings.integrations

/** Callbacks of the agent sheet: open an agent's chat, or close the sheet. */
class AgentSheetActions(
    val openChat: (String) -> Unit,
    val close: () -> Unit,
)
