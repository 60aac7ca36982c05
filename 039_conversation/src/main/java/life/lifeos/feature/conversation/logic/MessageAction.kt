package life.lifeos.feature.conversation.logic

/**
 * What a bubble menu offers; [id] is the action's stable string id.
 */
enum class MessageAction(val id: String) {
    /**
     * Ids do not always follow the constant names (SaveToTelegram uses "telegramSaved"), so map
     * actions by id, not by name.
     */
    Reply("reply"),
    CopyText("copyText"),
    Forward("forward"),

    /** [Pin] pins the message, [Unpin] unpins it. */
    Pin("pin"),
    Unpin("unpin"),

    /** Reply in the thread of this message. */
    ThreadReply("threadReply"),

    Edit("edit"),
    CopyLink("copyLink"),

    /** Report the message. */
    Report("report"),

    /** Report the sender agent. */
    ReportAgent("reportAgent"),

    Delete("delete"),

    /** Open the task linked to this message. */
    OpenTask("openTask"),

    /** Save to Telegram. */
    SaveToTelegram("telegramSaved"),

    /** Export to saved. */
    ExportToSaved("toSaved"),

    /** Send to Telegram. */
    SendToTelegram("telegramSend"),

    /** Tick the bubble into the selection. */
    Select("select"),
}
