/*
 * Renders the pending skill proposals of a NativeSkillCatalog as cards, each with a header, an
 * optional body and an approve/reject footer that calls a SkillMutationModel. SkillsProposals
 * walks catalog.pending and picks each card's icon by matching the proposal name against
 * catalog.items. SkillProposalCard lays out the card and reads the model state for a refusal tied
 * to that proposal id, and SkillProposalBody shows the gist, the content and the file list.
 * SkillProposalFooter launches model calls in a coroutine scope tied to the composition. Card and
 * footer both collect model.state, so a lock or a refusal in the model redraws the buttons and the
 * error line, and delete proposals ask for confirmation before any model call.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillProposal
import life.lifeos.core.contracts.NativeSkillProposalAction
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.rules.SkillCategoryIcon

/**
 * Lists the pending native skill proposals of [catalog] as cards with approve and
 * reject actions; renders nothing when no proposal is pending.
 */
@Composable
fun SkillsProposals(catalog: NativeSkillCatalog, model: SkillMutationModel) {
    // With no pending proposal the function returns before emitting anything, so the header and
    // caption appear only when there is at least one card.
    val pending = catalog.pending
    if (pending.isEmpty()) return

    SectionHeader(
        title = text(StringKeys.messengerSkillsProposalsTitle),
    )
    ListParagraph(text = text(StringKeys.messengerSkillsProposalsCaption))
    Column(
        modifier = Modifier.padding(
            start = Spacing.step4,
            top = Spacing.step1,
            end = Spacing.step4,
            bottom = Spacing.step2,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // The icon comes from the first catalog item with the same name, so duplicate names
        // resolve to the earliest item. A proposal whose name matches no item, such as a skill
        // that does not exist yet, falls back to IconName.SKILLS.
        pending.forEach { proposal ->
            val item = catalog.items.firstOrNull { it.name == proposal.name }
            SkillProposalCard(
                proposal = proposal,
                icon = if (item != null) SkillCategoryIcon.of(item.category) else IconName.SKILLS,
                model = model,
            )
        }
    }
}

/**
 * Builds one card in this order: the icon and name row, the optional body with any refusal, then
 * the action footer.
 */
@Composable
private fun SkillProposalCard(
    proposal: NativeSkillProposal,
    icon: IconName,
    model: SkillMutationModel,
) {
    // The test tag embeds proposal.id, so a proposal with id "a1" is tagged "skill-proposal-a1"
    // and each card can be found on its own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Raised, CardShape)
            .padding(Spacing.step3)
            .testTag("skill-proposal-${proposal.id}"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // Category icon, and the skill name on a label line.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlyphTile(
                icon = icon,
                tint = Palette.ink,
                iconSize = Metrics.iconSizeCompact,
            )
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
                LifeOSText(
                    text = proposal.name,
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                )
                SkillProposalMeta(proposal = proposal)
            }
        }

        // The refusal is looked up by proposal id, so a failed mutation shows its error only on
        // the card of the proposal that caused it.
        val proposalState by model.state.collectAsStateWithLifecycle()
        val refusal = proposalState.refusal(proposal.id)
        // The middle block is left out only when all four are absent: empty gist, null content, no
        // files and no refusal. A refusal alone still opens the block, and the body then adds
        // nothing of its own.
        if (
            proposal.gist.isEmpty() &&
            proposal.content == null &&
            proposal.files.isEmpty() &&
            refusal == null
        ) {
            // Nothing substantive to show — the header and footer are enough.
        } else {
            Column {
                // The body parts sit in their own spaced column, so the error line below them is
                // not spaced like the body items.
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
                    SkillProposalBody(proposal = proposal)
                }
                if (refusal != null) {
                    // The refusal is turned into display text through the current localizer, so it
                    // follows the active locale.
                    InlineStatus(
                        text = LocalLocalizer.current.message(refusal),
                        modifier = Modifier.testTag("skill-proposal-error"),
                        tone = InlineStatusTone.Error,
                    )
                }
            }
        }

        SkillProposalFooter(proposal = proposal, model = model)
    }
}

/**
 * Every piece is optional and is emitted into the caller's column: the gist, then the content
 * snippet and its truncation note, then the file list.
 */
@Composable
private fun ColumnScope.SkillProposalBody(proposal: NativeSkillProposal) {
    // The gist of the proposal.
    if (proposal.gist.isNotEmpty()) {
        LifeOSText(
            text = proposal.gist,
            style = TextStyle.BodyS,
            color = Palette.inkSecondary,
        )
    }
    // The proposed content as monospaced text, with a note when it was truncated.
    proposal.content?.let { content ->
        LifeOSText(
            text = content.text,
            style = TextStyle.MonoS,
            modifier = Modifier
                .fillMaxWidth()
                .surface(SurfaceTone.Sunken, SnippetShape)
                .padding(horizontal = Spacing.step3, vertical = Spacing.step2)
                .testTag("skill-proposal-content"),
            color = Palette.ink,
        )
        // The truncation note appears only inside the content branch, so it is never shown without
        // the content it describes.
        if (content.truncated) {
            LifeOSText(
                text = text(StringKeys.messengerSkillsProposalsTruncated),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
    }
    // The files the proposal touches.
    if (proposal.files.isNotEmpty()) {
        // File names are joined with ", " into the "files" placeholder. For example, ["a.md",
        // "b.kt"] becomes "a.md, b.kt".
        LifeOSText(
            text = text(
                StringKeys.messengerSkillsProposalsFiles,
                mapOf("files" to proposal.files.joinToString(", ")),
            ),
            style = TextStyle.Label,
            color = Palette.inkMuted,
        )
    }
}

@Composable
private fun SkillProposalFooter(proposal: NativeSkillProposal, model: SkillMutationModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The remember call is keyed by proposal.id, so an open confirmation flag resets if this
    // footer slot is reused for another proposal.
    var confirmRemove by remember(proposal.id) { mutableStateOf(false) }
    // A Delete action switches the approve title, label, button kind and icon, and sends the click
    // through the confirmation dialog instead of calling the model directly.
    val deletion = proposal.action is NativeSkillProposalAction.Delete
    // The same name-bearing label serves as the approve button's accessibility description and as
    // the confirmation dialog text.
    val approveLabel = text(
        if (deletion) {
            StringKeys.messengerSkillsProposalsApproveDeleteLabel
        } else {
            StringKeys.messengerSkillsProposalsApproveLabel
        },
        mapOf("name" to proposal.name),
    )
    val rejectLabel = text(
        StringKeys.messengerSkillsProposalsRejectLabel,
        mapOf("name" to proposal.name),
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // Approve is disabled while the model state is locked or the action is Unknown. Reject
        // checks only the lock, so a proposal with an unknown action can still be rejected.
        LifeOSButton(
            title = text(
                if (deletion) {
                    StringKeys.messengerSkillsProposalsApproveDelete
                } else {
                    StringKeys.messengerSkillsProposalsApprove
                },
            ),
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = approveLabel },
            kind = if (deletion) ButtonKind.Danger else ButtonKind.Primary,
            size = ButtonSize.Compact,
            icon = if (deletion) IconName.TRASH else null,
            testId = "skill-proposal-approve",
            fullWidth = true,
            enabled = !state.locked &&
                proposal.action !is NativeSkillProposalAction.Unknown,
            onClick = {
                if (deletion) {
                    // For a deletion the click only raises the dialog flag, and no model call
                    // happens until the dialog is confirmed.
                    confirmRemove = true
                } else {
                    // Approving a non-delete proposal goes through approveProposalInFooterPrimary,
                    // while a confirmed delete goes through approveProposalInFooterSecondary.
                    scope.launch { model.approveProposalInFooterPrimary(proposal) }
                }
            },
        )
        LifeOSButton(
            title = text(StringKeys.messengerSkillsProposalsReject),
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = rejectLabel },
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            testId = "skill-proposal-reject",
            fullWidth = true,
            enabled = !state.locked,
            onClick = {
                scope.launch { model.rejectProposalInFooter(proposal) }
            },
        )
    }

    // Confirm clears the flag before launching the approval, so the dialog closes right away and
    // cannot be confirmed twice from the same display. Cancel only clears the flag.
    if (confirmRemove) {
        ConfirmDialog(
            text = DialogText(approveLabel),
            confirm = DialogAction(
                title = text(StringKeys.messengerSkillsProposalsApproveDelete),
                testId = "skill-proposal-remove-confirm",
                onClick = {
                    confirmRemove = false
                    scope.launch { model.approveProposalInFooterSecondary(proposal) }
                },
                destructive = true,
            ),
            cancel = DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "skill-proposal-remove-cancel",
                onClick = { confirmRemove = false },
            ),
        )
    }
}
