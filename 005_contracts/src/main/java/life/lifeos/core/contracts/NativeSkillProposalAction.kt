/*
 * Models a proposal action as six fixed string codes plus an open Unknown case, so any incoming
 * string maps to an action and back through raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * What the proposal wants to do.
 * Uses a custom serializer so unrecognised raws decode to [Unknown].
 */
@Serializable(with = NativeSkillProposalActionSerializer::class)
sealed interface NativeSkillProposalAction {
    /**
     * The wire string for the case; for Unknown it is whatever string was received.
     */
    val raw: String

    data object Create : NativeSkillProposalAction {
        override val raw: String = "create"
    }

    data object Edit : NativeSkillProposalAction {
        override val raw: String = "edit"
    }

    data object Patch : NativeSkillProposalAction {
        override val raw: String = "patch"
    }

    data object Delete : NativeSkillProposalAction {
        override val raw: String = "delete"
    }

    data object WriteFile : NativeSkillProposalAction {
        override val raw: String = "write_file"
    }

    data object RemoveFile : NativeSkillProposalAction {
        override val raw: String = "remove_file"
    }

    data class Unknown(override val raw: String) : NativeSkillProposalAction

    companion object {
        /**
         * The lookup list for of; a case left out here would decode as Unknown.
         */
        val known: List<NativeSkillProposalAction> =
            listOf(Create, Edit, Patch, Delete, WriteFile, RemoveFile)

        /**
         * Exact, case-sensitive match on raw: "patch" gives Patch, while "Patch" gives
         * Unknown("Patch").
         */
        fun of(raw: String): NativeSkillProposalAction =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
