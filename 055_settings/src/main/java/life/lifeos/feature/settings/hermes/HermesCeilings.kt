package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.ExternalAgentDelegation
import life.lifeos.core.contracts.ExternalAgentScope
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** The ceiling editor's plain rules and vocabulary, kept free of Compose. */
object HermesCeilings {
    /** A ceiling that allows nothing. */
    val CLOSED: ExternalAgentCeiling =
        ExternalAgentCeiling(false, ExternalAgentDelegation.Absent, false, emptyList(), emptyList())

    val scopes: List<ExternalAgentScope> = ExternalAgentScope.known

    val delegations: List<ExternalAgentDelegation> = ExternalAgentDelegation.known

    fun levels(scope: ExternalAgentScope): List<CeilingLevel> =
        when (scope) {
            // Telegram offers no Write level.
            ExternalAgentScope.Telegram -> listOf(CeilingLevel.None, CeilingLevel.Read)
            else -> CeilingLevel.entries
        }

    fun level(
        ceiling: ExternalAgentCeiling,
        scope: ExternalAgentScope,
    ): CeilingLevel =
        when {
            // Write is checked first, so a scope listed in both lists counts as Write.
            scope in ceiling.write -> CeilingLevel.Write
            scope in ceiling.read -> CeilingLevel.Read
            else -> CeilingLevel.None
        }

    /**
     * Write opens both lists, Read opens read and closes write, None closes both, so after this
     * call [scope] is in write only if it is also in read.
     */
    fun withLevel(
        ceiling: ExternalAgentCeiling,
        scope: ExternalAgentScope,
        level: CeilingLevel,
    ): ExternalAgentCeiling =
        ceiling.copy(
            read = ceiling.read.withLevelPick(scope, open = level != CeilingLevel.None),
            write = ceiling.write.withLevelPick(scope, open = level == CeilingLevel.Write),
        )

    /** Group chats are allowed only while every other authority is off. */
    fun groupsAllowed(ceiling: ExternalAgentCeiling): Boolean =
        ceiling.read.isEmpty() && ceiling.write.isEmpty() && !ceiling.actOnBehalf

    /**
     * Narrow a ceiling so group access can never stand beside another
     * authority.
     */
    fun withGroupsKept(ceiling: ExternalAgentCeiling): ExternalAgentCeiling =
        if (!ceiling.groups || groupsAllowed(ceiling)) {
            // Nothing to narrow: groups are off, or no other authority is on.
            ceiling
        } else {
            // Only groups is switched off; the other authorities take precedence over it.
            ceiling.copy(groups = false)
        }

    /** True when both the saved and the draft ceiling allow groups and [next] switches them off. */
    fun leavesGroups(
        saved: ExternalAgentCeiling,
        draft: ExternalAgentCeiling,
        next: ExternalAgentCeiling,
    ): Boolean = saved.groups && draft.groups && !next.groups

    /** Compares the flags, the delegation and the scopes by their raw values, in order. */
    fun same(
        left: ExternalAgentCeiling,
        right: ExternalAgentCeiling,
    ): Boolean =
        left.actOnBehalf == right.actOnBehalf &&
            left.groups == right.groups &&
            left.delegation == right.delegation &&
            left.read.map { it.raw } == right.read.map { it.raw } &&
            left.write.map { it.raw } == right.write.map { it.raw }

    fun title(scope: ExternalAgentScope): StringKey? =
        when (scope) {
            ExternalAgentScope.Calendar -> StringKeys.nativeAgentIntegrationsCeilingScopeCalendar_vPcT2i0
            ExternalAgentScope.Mail -> StringKeys.nativeAgentIntegrationsCeilingScopeMail_vPcT2i0
            ExternalAgentScope.Contacts -> StringKeys.nativeAgentIntegrationsCeilingScopeContacts_vPcT2i0
            ExternalAgentScope.Memory -> StringKeys.nativeAgentIntegrationsCeilingScopeMemory_vPcT2i0
            ExternalAgentScope.Files -> StringKeys.nativeAgentIntegrationsCeilingScopeFiles_vPcT2i0
            ExternalAgentScope.Telegram -> StringKeys.nativeAgentIntegrationsCeilingScopeTelegram_vPcT2i0
            // A scope this build does not know has no title.
            is ExternalAgentScope.Unknown -> null
        }

    fun delegation(value: ExternalAgentDelegation): Pair<StringKey, StringKey> =
        when (value) {
            ExternalAgentDelegation.Absent ->
                StringKeys.nativeAgentIntegrationsCeilingDelegationNone_vPcT2i0 to
                    StringKeys.nativeAgentIntegrationsCeilingDelegationNoneHint_vPcT2i0
            ExternalAgentDelegation.Questions ->
                StringKeys.nativeAgentIntegrationsCeilingDelegationQuestions_vPcT2i0 to
                    StringKeys.nativeAgentIntegrationsCeilingDelegationQuestionsHint_vPcT2i0
            ExternalAgentDelegation.Tasks ->
                StringKeys.nativeAgentIntegrationsCeilingDelegationTasks_vPcT2i0 to
                    StringKeys.nativeAgentIntegrationsCeilingDelegationTasksHint_vPcT2i0
            // A delegation this build cannot name presents as no delegation.
            is ExternalAgentDelegation.Unknown ->
                StringKeys.nativeAgentIntegrationsCeilingDelegationNone_vPcT2i0 to
                    StringKeys.nativeAgentIntegrationsCeilingDelegationNoneHint_vPcT2i0
        }

    /**
     * Opens or closes [scope] in this list and restores catalog order.
     * Scopes this build does not know are kept as they are, after the known ones.
     */
    private fun List<ExternalAgentScope>.withLevelPick(
        scope: ExternalAgentScope,
        open: Boolean,
    ): List<ExternalAgentScope> {
        // Walks the catalog so known scopes come back in catalog order; [scope] follows [open] and
        // every other known scope keeps its current membership.
        val ours = HermesCeilings.scopes.filter { if (it == scope) open else it in this }
        // Scopes outside the catalog cannot be picked here, so they pass through untouched and
        // trail the known ones.
        val foreign = filterNot { it in HermesCeilings.scopes }
        return ours + foreign
    }
}
