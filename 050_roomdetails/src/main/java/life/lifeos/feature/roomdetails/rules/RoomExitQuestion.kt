package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.navigation.RoomDetailsSection

/**
 * Which irreversible-departure question to put — or `null` when the control asks nothing.
 */
enum class RoomExitQuestion {
    DeleteGroup,
    DeleteChannel,

    /** Deletes the quick-chat. */
    DeleteQuickChat,
    Leave,

    /** The owner leaving a room of their own. */
    LeaveOwned,
    ;

    /** Whether the question deletes the room. */
    val deletes: Boolean
        get() = this == DeleteGroup || this == DeleteChannel || this == DeleteQuickChat

    companion object {
        fun of(section: RoomDetailsSection, access: RoomAccess): RoomExitQuestion? {
            return when (section) {
                RoomDetailsSection.Delete -> deleting(access)
                RoomDetailsSection.Leave -> when {
                    // Leaving as a member is checked first, so an owner who may also leave that
                    // way gets Leave, not LeaveOwned.
                    access.canLeaveAsMember -> Leave
                    access.ownsRoom -> LeaveOwned
                    else -> null
                }
                else -> null // no irreversible action stands behind it.
            }
        }

        private fun deleting(access: RoomAccess): RoomExitQuestion? = when {
            // Must precede the canDelete check, which is false for Lifeos rooms and would
            // otherwise return null.
            access.deletesQuickChat -> DeleteQuickChat
            !access.canDelete -> null
            access.isChannel -> DeleteChannel
            else -> DeleteGroup
        }
    }
}
