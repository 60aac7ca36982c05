package life.lifeos.feature.conversation.header

/** An entry the chat menu can offer. */
public enum class ChatMenuEntry {
    /**
     * Delete is declared among the room entries, yet the menu always places it last.
     */
    Info, Preferences, Materials, Activity, Search, Participants, Topics, Invite, Settings, Delete,
    AgentSettings, NativePrompt, Block, Archive, Restore, History, Leave
}
