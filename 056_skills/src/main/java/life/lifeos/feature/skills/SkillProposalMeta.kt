/*
 * Renders one secondary-colored label under a skill proposal by mapping its action and origin to
 * string keys, resolving each, and joining them through a template when both resolve. Unknown
 * variants map to null keys and drop out of the line.
 */
package life.lifeos.feature.skills

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.NativeSkillProposal
import life.lifeos.core.contracts.NativeSkillProposalAction
import life.lifeos.core.contracts.NativeSkillProposalOrigin
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The meta line for a proposal: the localized action plus the origin, or whichever
 * of the two is known. Nothing is shown when neither is known.
 */
@Composable
internal fun SkillProposalMeta(proposal: NativeSkillProposal) {
    // As an expression this when must cover every action case, so a new variant without a branch
    // will not compile.
    val actionKey = when (proposal.action) {
        NativeSkillProposalAction.Create -> StringKeys.messengerSkillsProposalsActionCreate
        NativeSkillProposalAction.Edit -> StringKeys.messengerSkillsProposalsActionEdit
        NativeSkillProposalAction.Patch -> StringKeys.messengerSkillsProposalsActionPatch
        NativeSkillProposalAction.Delete -> StringKeys.messengerSkillsProposalsActionDelete
        NativeSkillProposalAction.WriteFile -> StringKeys.messengerSkillsProposalsActionWriteFile
        NativeSkillProposalAction.RemoveFile -> StringKeys.messengerSkillsProposalsActionRemoveFile
        is NativeSkillProposalAction.Unknown -> null
    }
    val originKey = when (proposal.origin) {
        NativeSkillProposalOrigin.Foreground -> StringKeys.messengerSkillsProposalsOriginForeground
        NativeSkillProposalOrigin.BackgroundReview -> StringKeys.messengerSkillsProposalsOriginBackgroundReview
        is NativeSkillProposalOrigin.Unknown -> null
    }
    // Text is resolved only for known keys, so an Unknown action or origin stays null here.
    val action = actionKey?.let { text(it) }
    val origin = originKey?.let { text(it) }
    // For example, Edit from Foreground fills both template arguments, while Delete with an
    // Unknown origin shows only the action text.
    val meta = when {
        action != null && origin != null ->
            text(StringKeys.messengerSkillsProposalsMeta, mapOf("action" to action, "origin" to origin))
        action != null -> action
        origin != null -> origin
        else -> null
    }
    // With both unknown nothing is emitted, so the label takes no space.
    if (meta != null) {
        LifeOSText(meta, TextStyle.Label, color = Palette.inkSecondary)
    }
}
