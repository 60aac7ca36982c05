package life.lifeos.feature.telegramadmin.logic

import java.time.Instant

import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramMemberRights

/** The pending state of one rights selection. */
data class RightsDraft(
    val rights: TelegramMemberRights,
    val term: RestrictionTerm = RestrictionTerm.Forever,
) {
    /**
     * Reads one flag from the current rights. The term does not affect it.
     */
    fun on(right: MemberRight): Boolean = right.of(rights)

    /** Returns a new draft with [right] switched. */
    fun toggle(right: MemberRight, on: Boolean): RightsDraft =
        copy(rights = right.set(rights, on))

    /** When the term lapses, measured from [now]. Forever has no end. */
    fun until(now: Instant): Instant? = term.length?.let { now.plus(it) }

    /**
     * A draft built here always starts with the Forever term, so until() returns null until
     * another term is chosen.
     */
    companion object {
        /**
         * All fourteen flags are true. Reached only when neither the member nor the chat supplies
         * rights.
         */
        private val all = TelegramMemberRights(
            true, true, true, true,
            true, true, true, true,
            true, true, true,
            true, true, true,
        )

        /**
         * An existing member starts from what they have now, otherwise from the chat's defaults.
         * Only when there are none of either is every right granted.
         */
        fun of(member: TelegramChatMember?, profile: TelegramChatProfile): RightsDraft =
            RightsDraft(member?.memberRights ?: profile.defaultRights ?: all)
    }
}
