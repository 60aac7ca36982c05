/*
 * Shows a bottom sheet for DM history consent with one agent. A consent model is built from the
 * room details and agent id, and it is followed while the sheet is on screen. Its state flow
 * drives everything shown: the title, a body picked by the current view, an inline notice, and a
 * row of footer buttons. Each button press calls back into the model through press, which uses the
 * view captured when the button was drawn. When the state carries a closing refusal, the sheet
 * closes itself and passes that refusal's copy to the caller.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.DmHistoryConsentModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.DmHistoryRefusal

/**
 * The DM history consent sheet for one agent of a room: builds the consent model
 * and follows it while the sheet is shown.
 */
@Composable
fun DmHistoryConsentSheet(
    details: RoomDetailsModel,
    agentId: String,
    onRefused: (StringKey) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on both details and agentId, so changing either one builds a fresh model, and the
    // effect below then restarts on the new instance.
    val model = remember(details, agentId) { DmHistoryConsentModel(details, agentId) }
    // follow runs in this effect's coroutine. It is cancelled when the sheet leaves composition or
    // when the model is replaced.
    LaunchedEffect(model) { model.follow() }
    DmHistoryConsentWindow(model, onRefused, onDismiss)
}

/** The consent sheet over a prepared model. */
@Composable
fun DmHistoryConsentWindow(
    model: DmHistoryConsentModel,
    onRefused: (StringKey) -> Unit,
    onDismiss: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // whole sheet.
    val state by model.state.collectAsStateWithLifecycle()
    val view = state.view
    // The sheet cannot be dismissed while busy. The revoke title appears only in the Revoke view.
    // The subtitle is dropped when there is no grant or when the agent name is empty.
    LifeOSSheet(
        onDismiss = onDismiss,
        dismissible = !state.busy,
        head = SheetHead(
            title = (
                if (view == DmHistoryConsentModel.View.Revoke) {
                    StringKeys.conversationDmHistoryRevokeTitle
                } else {
                    StringKeys.conversationDmHistoryTitle
                }
                ).text(),
            subtitle = state.grant?.disclosure?.agentName?.takeIf(String::isNotEmpty),
        ),
    ) { control ->
        val closing = state.closing
        // A closing refusal dismisses the sheet and reports its copy.
        LaunchedEffect(closing) {
            // The effect reruns only when closing changes to a new value, and a null value does
            // nothing. Closing comes before reporting. A refusal with a null key closes the sheet
            // without calling onRefused.
            closing?.let { refusal ->
                control.close()
                refusal.key?.let(onRefused)
            }
        }
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(Spacing.step4)
                .testTag("dm-history-dialog"),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            ConsentBody(state)
            // footer would return an empty list for Loading anyway. This check also removes the
            // empty row and its spacing.
            if (view != DmHistoryConsentModel.View.Loading) {
                ConsentFooter(model, state)
            }
        }
    }
}

@Composable
private fun ConsentBody(state: DmHistoryConsentModel.State) {
    Column(
        modifier = Modifier.testTag("dm-history-body"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // The loading line is added alongside the grant text instead of replacing it, so a grant
        // present during Loading still reaches GrantText, which renders nothing for that view.
        if (state.view == DmHistoryConsentModel.View.Loading) {
            InlineStatus(
                text = StringKeys.conversationDmHistoryLoading.text(),
                modifier = Modifier.testTag("dm-history-loading"),
                tone = InlineStatusTone.Loading,
            )
        }
        // The audience size is widened to Long only to fill the count placeholder in the copy.
        state.grant?.let { grant ->
            GrantText(state.view, grant.disclosure.agentName, grant.disclosure.audienceSize.toLong())
        }
        // The roster note appears only before a request has been made and once the grant is
        // active.
        if (state.view == DmHistoryConsentModel.View.None ||
            state.view == DmHistoryConsentModel.View.Active
        ) {
            LifeOSText(
                StringKeys.conversationDmHistoryRosterNote.text(),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
        // The notice always comes last, below the grant copy and the roster note.
        ConsentNotice(state)
    }
}

// Grant copy per view: the revoke hint, the active card, or the disclosure
// (preceded by the pending line in the pending and expired views).
@Composable
private fun GrantText(view: DmHistoryConsentModel.View, agentName: String, count: Long) {
    when (view) {
        DmHistoryConsentModel.View.None ->
            Paragraph(
                StringKeys.conversationDmHistoryDisclosure.text(mapOf("agentName" to agentName, "count" to count)),
                "dm-history-disclosure",
            )

        // These views have no grant copy of their own. Their status comes from the loading line or
        // from ConsentNotice.
        DmHistoryConsentModel.View.Loading, DmHistoryConsentModel.View.Unavailable -> Unit

        // Pending and Expired render exactly the same body. Only their footers differ, with
        // Confirm for Pending and Request again for Expired.
        DmHistoryConsentModel.View.Pending -> {
            Paragraph(StringKeys.conversationDmHistoryPending.text(), "dm-history-pending")
            Paragraph(
                StringKeys.conversationDmHistoryDisclosure.text(mapOf("agentName" to agentName, "count" to count)),
                "dm-history-disclosure",
            )
        }

        // The active card uses only the count, not the agent name. With onClick null the row is
        // not pressable.
        DmHistoryConsentModel.View.Active ->
            SectionCard(Modifier.testTag("dm-history-active")) {
                ListRow(
                    title = StringKeys.conversationDmHistoryActive.text(),
                    testId = "dm-history-active-row",
                    onClick = null,
                    sub = StringKeys.conversationDmHistoryActiveSub.text(mapOf("count" to count)),
                    leading = RowLeading.Icon(IconName.CHECK_CIRCLE),
                )
            }

        DmHistoryConsentModel.View.Expired -> {
            Paragraph(StringKeys.conversationDmHistoryPending.text(), "dm-history-pending")
            Paragraph(
                StringKeys.conversationDmHistoryDisclosure.text(mapOf("agentName" to agentName, "count" to count)),
                "dm-history-disclosure",
            )
        }

        // The revoke hint uses only the agent name.
        DmHistoryConsentModel.View.Revoke ->
            Paragraph(
                StringKeys.conversationDmHistoryRevokeHint.text(mapOf("agentName" to agentName)),
                "dm-history-revoke-hint",
            )
    }
}

@Composable
private fun Paragraph(copy: String, testTag: String) {
    // Used for every plain paragraph so the body style, ink color and test tag stay uniform.
    LifeOSText(
        copy,
        style = TextStyle.Body,
        modifier = Modifier.testTag(testTag),
        color = Palette.ink,
    )
}

// Without a notice nothing is shown, unless the grant is unavailable.
@Composable
private fun ConsentNotice(state: DmHistoryConsentModel.State) {
    val localizer = LocalLocalizer.current
    // Example: with view Active and notice null, the early return renders nothing. With view
    // Unavailable and notice null, the generic error copy is shown.
    val copy = when (val notice = state.notice) {
        null -> if (state.view == DmHistoryConsentModel.View.Unavailable) {
            StringKeys.errorUnknown.text()
        } else {
            return
        }

        // Lapsed is handled as a single object, while Refused carries data.
        DmHistoryConsentModel.Notice.Lapsed -> StringKeys.conversationDmHistoryLapsed.text()

        is DmHistoryConsentModel.Notice.Refused ->
            notice.refusal.key?.text() ?: localizer.message(notice.error)
    }
    // The tone comes from a second pass over the notice. Its null branch is only reached in the
    // Unavailable view, because every other null case returned above.
    InlineStatus(
        text = copy,
        modifier = Modifier.testTag("dm-history-notice"),
        tone = when (val notice = state.notice) {
            is DmHistoryConsentModel.Notice.Refused -> notice.refusal.tone()
            DmHistoryConsentModel.Notice.Lapsed -> InlineStatusTone.Info
            null -> InlineStatusTone.Error // Unavailable
        },
    )
}

/** Each refusal's tone: Changed as info, Expired as status, the rest as errors. */
private fun DmHistoryRefusal.tone(): InlineStatusTone = when (this) {
    // Example: Changed gets Info, Expired gets Status, and any other refusal falls through to
    // Error.
    DmHistoryRefusal.Changed -> InlineStatusTone.Info
    DmHistoryRefusal.Expired -> InlineStatusTone.Status
    else -> InlineStatusTone.Error
}

/**
 * Shared by the Pending and Expired footers, and always placed first as the secondary choice.
 */
private val CANCEL = FooterButton(
    StringKeys.conversationDmHistoryCancel,
    "dm-history-cancel",
    action = DmHistoryConsentModel.Action.Cancel,
    kind = ButtonKind.Secondary,
)

/**
 * Maps each view to its buttons in left-to-right order. A null action means press routes the tap
 * by view rather than by action.
 */
private fun footer(view: DmHistoryConsentModel.View): List<FooterButton> = when (view) {
    DmHistoryConsentModel.View.None -> listOf(
        FooterButton(StringKeys.conversationDmHistoryAllow, "dm-history-allow", DmHistoryConsentModel.Action.Allow),
    )

    DmHistoryConsentModel.View.Loading -> emptyList()

    DmHistoryConsentModel.View.Pending -> listOf(
        CANCEL,
        FooterButton(StringKeys.conversationDmHistoryConfirm, "dm-history-confirm", DmHistoryConsentModel.Action.Confirm),
    )

    DmHistoryConsentModel.View.Expired -> listOf(
        CANCEL,
        FooterButton(
            StringKeys.conversationDmHistoryRequestAgain,
            "dm-history-request-again",
            DmHistoryConsentModel.Action.RequestAgain,
        ),
    )

    // The only button in the Active view carries no action, so tapping it goes through press's
    // null branch.
    DmHistoryConsentModel.View.Active -> listOf(
        FooterButton(
            StringKeys.conversationDmHistoryRevoke,
            "dm-history-revoke",
            action = null, // null: asks to revoke
            kind = ButtonKind.Secondary,
        ),
    )

    // keep first, then the destructive revoke
    DmHistoryConsentModel.View.Revoke -> listOf(
        FooterButton(
            StringKeys.conversationDmHistoryRevokeKeep,
            "dm-history-revoke-keep",
            action = null, // null: keeps the grant
            kind = ButtonKind.Secondary,
        ),
        FooterButton(
            StringKeys.conversationDmHistoryRevoke,
            "dm-history-revoke-confirm",
            DmHistoryConsentModel.Action.Revoke,
            kind = ButtonKind.Danger,
        ),
    )

    // Retry is the only way out of Unavailable besides dismissing the sheet.
    DmHistoryConsentModel.View.Unavailable -> listOf(
        FooterButton(StringKeys.conversationDmHistoryRetry, "dm-history-retry", DmHistoryConsentModel.Action.Retry),
    )
}

@Composable
private fun ConsentFooter(model: DmHistoryConsentModel, state: DmHistoryConsentModel.State) {
    // The scope belongs to this footer's composition. A press still running is cancelled if the
    // footer leaves composition.
    val scope = rememberCoroutineScope()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // Every button gets weight 1, so two buttons split the width evenly. A spinner appears
        // only on the button whose action equals state.running, so null-action buttons never show
        // one. All buttons are disabled while busy.
        footer(state.view).forEach { button ->
            LifeOSButton(
                title = button.key.text(),
                testId = button.testId,
                onClick = { scope.launch { model.press(button.action, state.view) } },
                modifier = Modifier.weight(1f),
                kind = button.kind,
                busy = button.action != null && state.running == button.action,
                fullWidth = true,
                enabled = !state.busy,
            )
        }
    }
}

/** Runs a footer press. A null action is routed by the view: the active view
 * asks to revoke, any other view keeps the grant. */
internal suspend fun DmHistoryConsentModel.press(
    action: DmHistoryConsentModel.Action?,
    view: DmHistoryConsentModel.View,
) = when (action) {
    // Each non-null action maps to exactly one model call. press returns whatever that call
    // returns.
    DmHistoryConsentModel.Action.Allow -> allow()
    DmHistoryConsentModel.Action.Confirm -> confirm()
    DmHistoryConsentModel.Action.RequestAgain -> requestAgain()
    DmHistoryConsentModel.Action.Cancel -> cancel()
    DmHistoryConsentModel.Action.Revoke -> revoke()
    DmHistoryConsentModel.Action.Retry -> retry()
    // Example: the Active view's revoke button passes View.Active and reaches askRevoke. The
    // Revoke view's keep button passes View.Revoke and reaches keep.
    null -> if (view == DmHistoryConsentModel.View.Active) askRevoke() else keep()
}
