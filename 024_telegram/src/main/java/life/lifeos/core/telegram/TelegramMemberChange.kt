package life.lifeos.core.telegram

import java.time.Instant

import life.lifeos.core.contracts.TelegramMemberAction
import life.lifeos.core.contracts.TelegramMemberActionInput
import life.lifeos.core.contracts.TelegramMemberRights

/** Exactly one membership enforcement intent targeting a resolved user. */
sealed interface TelegramMemberChange {
    /** Encodes this change as a member action request. */
    fun request(clientRequestId: String): TelegramMemberActionInput

    /** Remove the user from the group. */
    data object Kick : TelegramMemberChange {
        /**
         * Kick and Unban carry only the action and the caller's clientRequestId.
         */
        override fun request(clientRequestId: String): TelegramMemberActionInput =
            TelegramMemberActionInput(TelegramMemberAction.Kick, clientRequestId)
    }

    /** Lift a previous ban. */
    data object Unban : TelegramMemberChange {
        override fun request(clientRequestId: String): TelegramMemberActionInput =
            TelegramMemberActionInput(TelegramMemberAction.Unban, clientRequestId)
    }

    /** Remove and ban the user, optionally only until the given time. */
    data class Ban(val until: Instant? = null) : TelegramMemberChange {
        /**
         * The ban's end time travels in the request's until field, and a null until leaves it
         * unset.
         */
        override fun request(clientRequestId: String): TelegramMemberActionInput =
            TelegramMemberActionInput(
                action = TelegramMemberAction.Ban,
                clientRequestId = clientRequestId,
                until = until?.let(TelegramSendAt::of),
            )
    }

    /** Apply exactly this rights set, optionally only until the given time. */
    data class Restrict(
        val rights: TelegramMemberRights,
        val until: Instant? = null,
    ) : TelegramMemberChange {
        /**
         * The rights set is passed on whole, with no merging here, and until is sent as in Ban.
         */
        override fun request(clientRequestId: String): TelegramMemberActionInput =
            TelegramMemberActionInput(
                action = TelegramMemberAction.Restrict,
                clientRequestId = clientRequestId,
                rights = rights,
                until = until?.let(TelegramSendAt::of),
            )
    }
}
