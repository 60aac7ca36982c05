/*
 * Chooses the string keys a successor picker shows, based on the mode, whether the owner leaving
 * archives the room, and whether the room is a channel; the keys are resolved elsewhere. The when
 * in of is checked top-down, so the channel-transfer case must stay above the plain transfer case,
 * or channels would get group transfer wording. The archive flag only matters for leaving.
 * leaveTitle reuses the leave branch to get just its title.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The strings of a successor picker — the same choice can be a leave
 * (`conversation_leave_…`) or a transfer (`nativeRoomDetails*Transfer*`).
 * Held as raw keys, not resolved text.
 */
internal class SuccessorCopy private constructor(
    val title: StringKey,
    val hint: StringKey,
    val successorLabel: StringKey,
    val pending: StringKey,
    val cancel: StringKey
) {
    /**
     * The constructor is private, so of is the only way to build a copy.
     */
    companion object {
        fun of(mode: SuccessorMode, archives: Boolean, channel: Boolean): SuccessorCopy = when {
            mode == SuccessorMode.Transfer && channel -> SuccessorCopy(
                title = StringKeys.conversationChannelTransferOpen,
                hint = StringKeys.conversationChannelTransferConsequence,
                successorLabel = StringKeys.conversationChannelTransferSuccessorLabel,
                pending = StringKeys.conversationChannelTransferPending,
                cancel = StringKeys.conversationChannelTransferCancel
            )
            // Non-channel transfers reuse the group leave successor label instead of a
            // transfer-specific one.
            mode == SuccessorMode.Transfer -> SuccessorCopy(
                title = StringKeys.nativeRoomDetailsTransferLabel,
                hint = StringKeys.nativeRoomDetailsTransferConsequence,
                successorLabel = StringKeys.conversationLeaveGroupSuccessorLabel,
                pending = StringKeys.nativeRoomDetailsTransferPending,
                cancel = StringKeys.nativeRoomDetailsTransferCancel
            )
            // This is the leave copy for channels. With archives true it gives the
            // finish-channel-and-leave title and the last-member hint; with archives false it
            // gives the leave-channel title and the transfer hint.
            channel -> SuccessorCopy(
                title = if (archives) StringKeys.conversationGroupSuccessorsFinishChannelAndLeave
                        else StringKeys.conversationGroupMenuLeaveChannel,
                hint = if (archives) StringKeys.conversationLeaveChannelLastMemberHint
                       else StringKeys.conversationLeaveChannelTransferHint,
                successorLabel = StringKeys.conversationLeaveChannelSuccessorLabel,
                pending = StringKeys.conversationLeaveChannelPending,
                cancel = StringKeys.conversationLeaveChannelCancel
            )
            else -> SuccessorCopy(
                title = if (archives) StringKeys.conversationGroupSuccessorsFinishAndLeave
                        else StringKeys.conversationGroupSuccessorsTransferAndLeave,
                hint = if (archives) StringKeys.conversationLeaveGroupLastMemberHint
                       else StringKeys.conversationLeaveGroupTransferHint,
                successorLabel = StringKeys.conversationLeaveGroupSuccessorLabel,
                pending = StringKeys.conversationLeaveGroupPending,
                cancel = StringKeys.conversationLeaveGroupCancel
            )
        }

        /**
         * Builds the whole leave copy and keeps only its title; ownerLeaveArchives picks the
         * finish wording or the transfer wording.
         */
        fun leaveTitle(access: RoomAccess): StringKey =
            of(SuccessorMode.Leave, access.ownerLeaveArchives, access.isChannel).title
    }
}
