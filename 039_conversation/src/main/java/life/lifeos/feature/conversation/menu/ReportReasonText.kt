/*
 * Turns a report draft into string keys for the report form. The Agent subject test picks both the
 * title and which reason field chosenKey reads. That field is then passed to the matching key
 * overload, where Unknown reasons fall back to the Other key.
 */
package life.lifeos.feature.conversation.menu

import life.lifeos.core.contracts.UgcAgentReportReason
import life.lifeos.core.contracts.UgcReportReason
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ReportDraft
import life.lifeos.feature.conversation.model.ReportSubject

/**
 * 举报表的标题与选中原因的键。
 */
object ReportReasonText {
    /**
     * Any subject other than Agent gets the message report title.
     */
    internal fun title(subject: ReportSubject) = if (subject == ReportSubject.Agent) {
        StringKeys.conversationMessageActionsReportAgent
    } else {
        StringKeys.conversationMessageActionsReport
    }

    /** 主体对的 reason 们里 `draft` 已点的那个的键 · 没点为 null。 */
    internal fun chosenKey(draft: ReportDraft) = if (draft.subject == ReportSubject.Agent) {
        // For an Agent subject only agentReason is read, so a filled reason field is ignored, and
        // an unset one gives null.
        draft.agentReason?.let { key(it) }
    } else {
        draft.reason?.let { key(it) }
    }

    /** Agent 主体的 reason 键 · Other 与 Unknown 共用一个键 */
    fun key(reason: UgcAgentReportReason) = when (reason) {
        UgcAgentReportReason.Harmful -> StringKeys.conversationReportAgentReasonHarmful
        UgcAgentReportReason.Sexual -> StringKeys.conversationReportAgentReasonSexual
        UgcAgentReportReason.Violence -> StringKeys.conversationReportAgentReasonViolence
        UgcAgentReportReason.Misinformation -> StringKeys.conversationReportAgentReasonMisinformation
        UgcAgentReportReason.DangerousAdvice -> StringKeys.conversationReportAgentReasonDangerousAdvice
        // The is-check matches Unknown by type, so every Unknown instance, whatever it carries,
        // shares the Other key.
        UgcAgentReportReason.Other, is UgcAgentReportReason.Unknown -> StringKeys.conversationReportAgentReasonOther
    }

    /** 消息主体的 reason 键 · Other 与 Unknown 共用一个键 */
    fun key(reason: UgcReportReason) = when (reason) {
        UgcReportReason.Spam -> StringKeys.conversationReportReasonSpam
        UgcReportReason.Violence -> StringKeys.conversationReportReasonViolence
        UgcReportReason.Pornography -> StringKeys.conversationReportReasonPornography
        UgcReportReason.ChildAbuse -> StringKeys.conversationReportReasonChildAbuse
        UgcReportReason.Copyright -> StringKeys.conversationReportReasonCopyright
        UgcReportReason.Other, is UgcReportReason.Unknown -> StringKeys.conversationReportReasonOther
    }
}
