/*
 * Renders the report flow for one message as a single sheet driven by the draft flow of
 * MessageReport. With no reason picked it shows a reason list: agent subjects get their own list,
 * and other subjects get the regular list plus an optional block-author row. Once a reason is
 * picked it shows a comment step with a submit button. User actions go back through report.choose,
 * back, type, submit and close, and each new draft switches the sheet's step. The block row hands
 * the author to PersonBlockFlow.ask and reads its known map to decide whether the row shows.
 */
package life.lifeos.feature.conversation.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.UgcAgentReportReason
import life.lifeos.core.contracts.UgcReportReason
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.ModalHeight
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.MessageReport
import life.lifeos.feature.conversation.model.ReportDraft
import life.lifeos.feature.conversation.model.ReportSubject

/**
 * The report reason picker and comment. Report is not block: a second,
 * destructive choice appears only when the draft has a blockable author who
 * is not already blocked.
 */
@Composable
internal fun MessageReportSheet(
    report: MessageReport,
    blocking: PersonBlockFlow,
) {
    // When the draft is null the composable returns early, so no sheet is drawn at all.
    val draft by report.draft.collectAsStateWithLifecycle()
    val current = draft ?: return
    // chosenKey gives the string key of the picked reason, or null while none is picked; that
    // single null check selects the style, the head and the body below.
    val chosen = ReportReasonText.chosenKey(current)
    // onDismiss calls report.close, and dismissal is switched off while current.sending is true,
    // so the sheet cannot be closed during a submit.
    LifeOSSheet(
        onDismiss = report::close,
        modifier = Modifier.testTag("message-report"),
        style = if (chosen == null) REASONS_STYLE else COMMENT_STYLE,
        head = if (chosen == null) {
            SheetHead(
                title = text(ReportReasonText.title(current.subject)),
                closeTestId = "message-report-close",
            )
        } else {
            // On the comment step the chosen reason becomes the title, and a back action calling
            // report.back is added next to close.
            SheetHead(
                title = text(chosen),
                onBack = report::back,
                closeTestId = "message-report-close",
                backTestId = "message-report-back",
            )
        },
        dismissible = !current.sending,
    ) {
        // The chosen reason is checked before the subject, so an agent draft with a reason picked
        // also gets the comment step rather than the agent list.
        if (chosen != null) {
            ReportComment(current, report)
        } else if (current.subject == ReportSubject.Agent) {
            AgentReportReasons(report)
        } else {
            ReportReasons(report, blocking)
        }
    }
}

// The reason lists fit their content.
private val REASONS_STYLE = SheetStyle(
    modalHeight = ModalHeight.Fit,
    width = ModalWidth.M,
)

// The comment step is presented as a full screen.
private val COMMENT_STYLE = SheetStyle(
    presentation = SheetPresentation.Screen,
    width = ModalWidth.M,
)

/**
 * Draws the regular reason list and, under it, a separate danger-toned block row when the draft's
 * author can be blocked.
 */
@Composable
private fun ReportReasons(
    report: MessageReport,
    blocking: PersonBlockFlow,
) {
    // known maps person ids to block state; a missing entry and false are treated alike, so only a
    // stored true hides the block row.
    val known by blocking.known.collectAsStateWithLifecycle()
    val draft by report.draft.collectAsStateWithLifecycle()
    SectionList(
        Modifier
            .formListColumn()
            .testTag("message-report-reasons"),
    ) {
        // Rows follow the order of UgcReportReason.known, and each tap passes its reason to
        // report.choose.
        for (reason in UgcReportReason.known) {
            ListRow(
                title = text(ReportReasonText.key(reason)),
                "message-report-reason",
                onClick = { report.choose(reason) },
            )
        }
    }
    // This return ends the composable only after the reason list is drawn, so only the block row
    // is dropped. Example: with known = {p1: true}, an author p1 gets no row, while p2 or an
    // unlisted id does.
    val target = draft?.blockableAuthor
        ?.takeIf { known[it.personId] != true } ?: return
    SectionList(Modifier.formListColumn().padding(top = Spacing.step3)) {
        // On tap the author is read again from report.authorToBlock; if that returns null nothing
        // happens, otherwise blocking.ask receives it with true.
        ListRow(
            title = text(StringKeys.peopleBlockBlockAuthor),
            "message-report-block-author",
            onClick = { report.authorToBlock()?.let { blocking.ask(it, true) } },
            tone = RowTone.Danger,
        )
    }
}

/**
 * Agent subjects list UgcAgentReportReason values and never offer a block row.
 */
@Composable
private fun AgentReportReasons(report: MessageReport) {
    SectionList(
        Modifier
            .formListColumn()
            .testTag("message-report-agent-reasons"),
    ) {
        for (reason in UgcAgentReportReason.known) {
            ListRow(
                title = text(ReportReasonText.key(reason)),
                "message-report-agent-reason",
                onClick = { report.choose(reason) },
            )
        }
    }
}

@Composable
private fun ColumnScope.ReportComment(draft: ReportDraft, report: MessageReport) {
    // With no LocalSheetKind provided the kind falls back to Sheet, so screen is true in that case
    // as well.
    val kind = LocalSheetKind.current ?: SheetKind.Sheet
    val screen = kind == SheetKind.Sheet
    // The horizontal padding follows the gutter of whichever sheet kind is hosting the step.
    val sheetGutter = kind.gutter
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                start = sheetGutter,
                top = Spacing.step2,
                end = sheetGutter,
                bottom = if (screen) 0.dp else Spacing.step4,
            ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // The editor shows draft.comment and sends each edit to report.type, so typed text appears
        // only once the draft flow emits it; it is disabled while sending.
        LifeOSTextEditor(
            text = draft.comment,
            onTextChange = report::type,
            placeholder = text(StringKeys.conversationReportCommentPlaceholder),
            enabled = !draft.sending,
            testId = "message-report-comment",
        )
        // Agent reports get their own hint.
        val hint = if (draft.subject == ReportSubject.Agent) {
            StringKeys.conversationReportAgentCommentHint
        } else {
            StringKeys.conversationReportCommentHint
        }
        LifeOSText(
            text = text(hint),
            style = TextStyle.CaptionRegular,
            modifier = Modifier.testTag("message-report-hint"),
            color = Palette.inkMuted,
        )
        // A non-null failure is shown as an error status below the hint.
        draft.failure?.let {
            InlineStatus(
                text = it,
                modifier = Modifier
                    .padding(top = Spacing.step2)
                    .testTag("message-report-error"),
                tone = InlineStatusTone.Error,
            )
        }
    }
    // Open space pushes the footer to the bottom.
    if (screen) Spacer(Modifier.weight(1f))
    // When screen is true the footer gets step5 bottom padding and a full-width button; otherwise
    // it has no extra padding.
    SheetFooter(if (screen) Modifier.padding(bottom = Spacing.step5) else Modifier) {
        // Without full width, a spacer pushes the button to the end.
        if (!screen) Spacer(Modifier.weight(1f))
        // busy follows draft.sending, the same flag that disables the editor and dismissal.
        LifeOSButton(
            title = text(StringKeys.conversationReportSubmit),
            "message-report-submit",
            onClick = report::submit,
            busy = draft.sending,
            fullWidth = screen,
        )
    }
}
