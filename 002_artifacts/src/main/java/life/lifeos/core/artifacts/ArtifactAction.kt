package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The actions a conversation artifact can be offered: the file actions plus the verbs a
 * generated artifact carries — mail send/edit, calendar add/open, pin and task open.
 */
enum class ArtifactAction(
    val icon: IconName,
    val testId: String,
    val titleKey: StringKey,
    val labelKey: StringKey,
) {
    /**
     * Download and Maximize need no handler. ArtifactActionAvailability.gap offers them unless the
     * artifact lists them in unfit.
     */
    Download(
        IconName.DOWNLOAD, "artifact-download",
        StringKeys.conversationArtifactsCardDownload, StringKeys.conversationArtifactsCardDownloadLabel,
    ),
    Share(
        IconName.SHARE, "artifact-share",
        StringKeys.conversationArtifactsCardShare, StringKeys.conversationArtifactsCardShareLabel,
    ),
    /**
     * Pencil, Edit and EditEvent share an icon, so only testId and the keys tell them apart.
     */
    Pencil(
        IconName.PENCIL, "artifact-annotate",
        StringKeys.conversationArtifactsCardAddNote, StringKeys.conversationArtifactsCardNoteLabel,
    ),
    Maximize(
        IconName.MAXIMIZE, "artifact-open",
        StringKeys.conversationArtifactsSiteOpen, StringKeys.conversationArtifactsSiteOpenLabel,
    ),

    // Plain copy of a text artifact.
    Copy(IconName.COPY, "artifact-copy", StringKeys.conversationCodeCopyCopy, StringKeys.conversationCodeCopyCopy),

    // Mail artifact verbs: Send sends the draft, Edit reopens it.
    Send(IconName.PAPER_PLANE, "artifact-send", StringKeys.mailComposeSend, StringKeys.mailComposeSend),
    /**
     * Edit reuses one string key for both title and label, as most verbs below do.
     */
    Edit(
        IconName.PENCIL, "artifact-edit",
        StringKeys.nativeArtifactsEmailDraftEdit, StringKeys.nativeArtifactsEmailDraftEdit,
    ),

    // Calendar event verb: reopens the event draft.
    EditEvent(
        IconName.PENCIL, "artifact-edit-event",
        StringKeys.nativeArtifactsCalendarEdit, StringKeys.nativeArtifactsCalendarEdit,
    ),

    /**
     * Pin, like every entry not in FILE_ACTIONS, is available only when a handler for it is
     * mounted.
     */
    Pin(
        IconName.PIN, "artifact-pin",
        StringKeys.conversationMessageActionsPin, StringKeys.conversationMessageActionsPin,
    ),

    // Calendar event verbs: add the event to the calendar, open the calendar.
    AddToCalendar(
        IconName.PLUS, "artifact-add-to-calendar",
        StringKeys.nativeArtifactsCalendarAdd, StringKeys.nativeArtifactsCalendarAddLabel,
    ),
    OpenCalendar(
        IconName.CALENDAR, "artifact-open-calendar",
        StringKeys.nativeArtifactsCalendarOpen, StringKeys.nativeArtifactsCalendarOpen,
    ),

    // Opens the agent-task screen of the message.
    OpenTask(
        IconName.PANEL_RIGHT_OPEN, "artifact-open-task",
        StringKeys.conversationMessageActionsOpenTask, StringKeys.conversationMessageActionsOpenTask,
    ),
    /**
     * The semicolon ends the entry list so members can follow.
     */
    ;

    /** Whether this action is one of the file actions. */
    val isFileAction: Boolean get() = this in FILE_ACTIONS
}
