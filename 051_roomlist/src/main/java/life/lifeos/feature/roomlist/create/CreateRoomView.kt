package life.lifeos.feature.roomlist.create

import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomDraftRules

/** The create-room dialog's model, derived from its draft and state. */
data class CreateRoomView(
    val draft: CreateRoomDraft,
    val creation: RoomCreation.State,
    val setup: SetupState,
    val photo: PhotoState,
    val agents: AgentPickerState,
) {
    /**
     * Either room creation or its setup being busy blocks submitting.
     */
    val busy: Boolean get() = creation.busy || setup.busy
    /** The main agent first, when chosen, then the picked agents. */
    val agentNames: List<String>
        get() = listOfNotNull(draft.mainAgentName.takeIf { agents.mainChosen }) +
            agents.selections.map { it.name }
    val resolvedTitle: String
        get() = draft.resolvedTitle(agentNames)
    val peopleProblem: RoomDraftRules.PeopleProblem?
        get() = draft.peopleProblem(agents.chosenCount)
    /**
     * Non-group rooms need only a title and an idle dialog; groups also need no people problem and
     * no pending agent consent.
     */
    val canSubmit: Boolean
        get() = !busy && resolvedTitle.isNotEmpty() &&
            (!draft.isGroup || (peopleProblem == null && !agents.needsConsent))

    val title
        get() = when {
            draft.isGroup -> StringKeys.messengerCreateRoomSheetGroupTitle
            // A channel's About step; otherwise its subscribers step.
            draft.step == CreateRoomStep.About -> StringKeys.messengerNewChatActionChannel
            else -> StringKeys.nativeCreateRoomAddSubscribers
        }

    val chosenCount: Int get() = draft.people.size + agents.chosenCount

    /** A group waits for its people; anything else needs a title. */
    val canGoNext: Boolean
        get() = if (draft.isGroup) peopleProblem == null && !agents.needsConsent
        else resolvedTitle.isNotEmpty()

    val submitTitle
        get() = when {
            // Once the room exists, being busy with a photo still pending reads as uploading
            // rather than creating.
            busy && photo.pending != null && draft.created != null ->
                StringKeys.messengerCreateRoomFooterUploadingPhoto
            busy -> StringKeys.messengerCreateRoomFooterCreating
            // A photo error changes the label only when nothing is in flight, since busy states
            // are checked first.
            setup.photoError != null -> StringKeys.messengerCreateRoomFooterRetryPhoto
            draft.isGroup -> StringKeys.messengerCreateRoomFooterCreateGroup
            else -> StringKeys.messengerCreateRoomFooterCreate
        }

    /** A created room has no going back. */
    val stepsBack: Boolean get() = draft.stepNumber > 1 && draft.created == null
}
