package life.lifeos.feature.connectorartifact.gmail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.connectorartifact.ConnectorPhase
import life.lifeos.feature.connectorartifact.ConnectorRunner
import life.lifeos.feature.connectorartifact.ConnectorServices

@Composable
fun GmailPage(
    model: GmailPageModel,
    services: ConnectorServices,
    browser: ExternalBrowser,
) {
    // Collection pauses while the lifecycle is below STARTED.
    val phase by model.connector.phase.collectAsStateWithLifecycle()
    val mailboxes by model.mailboxes.collectAsStateWithLifecycle()
    val picks by model.picks.collectAsStateWithLifecycle()
    // Keyed on the model, so `load` runs once per model instance. Recomposition does not rerun it,
    // but a new model does.
    LaunchedEffect(model) { model.load() }

    val runner = ConnectorRunner(model.connector, services, browser)
    // Any phase other than Ready yields a null view, which takes the pending branch below.
    val view = (phase as? ConnectorPhase.Ready)?.view

    Column(Modifier.testTag("connector-page")) {
        // No view yet, or the connector is unavailable: only the pending
        // state is shown.
        if (view == null || view.state == ConnectorState.Unavailable) {
            GmailPending(phase, runner)
        } else if (view.offered || view.state == ConnectorState.Connected) {
            // A connector that is already connected still gets the full body even when it is no
            // longer offered.
            GmailBody(
                model = model,
                choice = GmailChoice(view, mailboxes, picks),
                runner = runner,
            )
        } else {
            // Reached only when the view exists, is available, is not offered and is not
            // connected.
            GmailNotOffered()
        }
    }
}

/**
 * The Gmail connector page body, in order:
 * 1. *Inbox source* — the mailbox picker.
 * 2. *Account* — the connected account address.
 * 3. *Access* — the scope picker plus the agents section.
 * 4. The trust paragraph or disconnect lead-in, then the footer.
 */
@Composable
private fun GmailBody(
    model: GmailPageModel,
    choice: GmailChoice,
    runner: ConnectorRunner,
) {
    // ── 1. Inbox source ─────────────────────────────────────────────────
    if (choice.mailboxesShown) {
        GmailMailboxList(choice, model::pickMailbox)
    }

    // ── 2. Account ──────────────────────────────────────────────────────
    choice.account?.takeIf { choice.connected }?.let { GmailAccount(it) }

    // ── 3. Access ───────────────────────────────────────────────────────
    if (choice.scopesShown) {
        GmailScopes(choice, model::pickScope)
    }
    GmailAgents()

    Spacer(Modifier.height(Spacing.step4))

    // ── 4. Transparency footer with the trailing-edge action ────────────
    // Connected or attention-needing connectors get the disconnect
    // lead-in; otherwise the trust copy is shown.
    ListParagraph(
        text = text(
            if (choice.connected || choice.needsAttention) StringKeys.conversationArtifactsConnectorDisconnectGmail
            else StringKeys.conversationArtifactsConnectorTrust,
        ),
        modifier = Modifier.testTag("connector-trust"),
    )
    // The footer always follows the paragraph, whichever copy the paragraph shows.
    GmailFooter(model, choice, runner)
}

/**
 * The inbox-source list: one single-select row per mail account plus a
 * row for another mailbox. The checked row is the current pick.
 */
@Composable
private fun GmailMailboxList(
    choice: GmailChoice,
    pick: (GmailMailbox) -> Unit,
) {
    SectionList(
        title = text(StringKeys.conversationArtifactsConnectorMailboxLabel),
        modifier = Modifier.testTag("connector-mailboxes"),
    ) {
        // Resolved once outside the loop; every account row shares the same sub.
        val allSub = text(StringKeys.conversationArtifactsConnectorMailboxInMail)
        choice.mailboxes.forEach { mailbox ->
            val rowPick = GmailMailbox.Account(mailbox.id)
            SelectionRow(
                title = mailbox.address,
                selected = choice.mailbox == rowPick,
                testId = "connector-mailbox",
                onClick = { pick(rowPick) },
                subtitle = allSub,
                mark = SelectionMarkKind.Check,
            )
        }
        // The Another row is always appended, so the list has at least one row even with no mail
        // accounts.
        SelectionRow(
            title = text(StringKeys.conversationArtifactsConnectorMailboxAnother),
            selected = choice.mailbox == GmailMailbox.Another,
            testId = "connector-mailbox-another",
            onClick = { pick(GmailMailbox.Another) },
            subtitle = text(StringKeys.conversationArtifactsConnectorMailboxAnotherSub),
            mark = SelectionMarkKind.Check,
        )
    }
}

/** The connected account address as one labelled row. */
@Composable
private fun GmailAccount(account: String) {
    SectionList(
        title = text(StringKeys.conversationArtifactsConnectorAccount),
        modifier = Modifier.testTag("connector-account"),
    ) {
        ListRow(account, "connector-account-address", null)
    }
}

/**
 * The scope section. Before connecting, each scope is a single-select
 * row; once connected, the scopes are read-only rows with a check on
 * the active one. Without server-provided options, only the current
 * scope is listed.
 */
@Composable
private fun GmailScopes(
    choice: GmailChoice,
    pick: (ConnectorScopeSet) -> Unit,
) {
    // With no server-provided sets, only the current scope is listed. If that is null too, the
    // list is empty and the section has no rows.
    val options = choice.view.scopeSets.ifEmpty {
        listOfNotNull(choice.scope)
    }
    SectionList(
        title = text(StringKeys.conversationArtifactsConnectorScopeLabel),
        modifier = Modifier.testTag("connector-scopes"),
    ) {
        options.forEach { set ->
            // Sets without a title are skipped.
            val title = ConnectorAccess.scopeTitle(set) ?: return@forEach
            // Underscores in the raw value become hyphens in the test tag, so a raw "a_b" gives
            // "connector-scope-a-b".
            val testId = "connector-scope-" + set.raw.replace('_', '-')
            val scopeSub = scopeSub(set)?.let { text(it) }
            // Once connected, the scope can no longer be picked here: rows become read-only and
            // `pick` is never wired up.
            if (choice.connected) {
                // Connected: the scope is shown read-only, checked if active.
                ListRow(
                    text(title),
                    testId,
                    null,
                    sub = scopeSub,
                    trailing = RowTrailing.Check(
                        checked = set == choice.scope,
                    ),
                )
            } else {
                SelectionRow(
                    title = text(title),
                    selected = set == choice.scope,
                    testId = testId,
                    onClick = { pick(set) },
                    subtitle = scopeSub,
                    mark = SelectionMarkKind.Check,
                )
            }
        }
    }
}

/** The agents section; its content is static. */
@Composable
private fun GmailAgents() {
    SectionList(
        title = text(StringKeys.conversationArtifactsConnectorAgentsLabel),
        modifier = Modifier.testTag("connector-agents"),
    ) {
        ListParagraph(
            text = text(StringKeys.conversationArtifactsConnectorAgentsCopy),
        )
    }
}

/**
 * Each scope's one-line sub. Null leaves the row a bare title.
 */
private fun scopeSub(scope: ConnectorScopeSet): StringKey? = when (scope) {
    // This `when` has no else branch, so adding a new scope set fails to compile until it gets a
    // case here.
    ConnectorScopeSet.Read -> StringKeys.conversationArtifactsConnectorScopeReadSub
    ConnectorScopeSet.ReadSend -> StringKeys.conversationArtifactsConnectorScopeReadSendSub
    ConnectorScopeSet.ReadSendManage -> StringKeys.conversationArtifactsConnectorScopeReadSendManageSub
    is ConnectorScopeSet.Unknown -> null
}
