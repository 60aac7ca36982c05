package life.lifeos.core.featurekit.telegram

/**
 * The per-topic management actions.
 *
 * The set offered for a topic is not static: it derives from the topic's state
 * (see [TopicCommands.of]), so each command names the state it would acquire.
 */
enum class TopicCommand(val testId: String) {
    Edit("edit"),
    Pin("pin"),
    Unpin("unpin"),
    Close("close"),
    Reopen("reopen"),
    /**
     * Offered only for the General topic, in place of Pin and Delete.
     */
    HideGeneral("hide"),
    ShowGeneral("show"),
    Delete("delete"),
}
