/*
 * Renders one settings card that applies to every connected Telegram account at once.
 * AllAccountsBlock builds a TelegramSettingsModel from one port set per account, collects its
 * state, and turns it into an AllAccountsView together with the account list. AllAccountsContent
 * draws that view as a summary row, an agent-access switch and a push switch, plus an error line
 * when the view has a failure. The switch toggles go straight to the model's setters.
 */
package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys

/**
 * Telegram settings across all connected accounts: a summary count plus the agent-access and
 * push switches. Built from the [services] graph.
 */
@Composable
public fun AllAccountsBlock(
    services: AppServices,
    connected: List<TelegramAccountSummary>,
) {
    // Remembered per services graph so the refresh lambda below always targets the same accounts
    // feed.
    val feed = remember(services) { services.telegram.accounts }
    // Recomputed on every recomposition; as a remember key it compares by contents, so the model
    // is rebuilt only when the set or order of account ids changes.
    val ids = connected.map { it.accountId }
    val model = remember(services, ids) {
        // Each connected account gets its own LiveSettingsPorts, sharing the consent service;
        // consent's ensure and the feed refresh are passed in as callbacks.
        val ports = AllAccountsPorts(
            ids.map { id -> LiveSettingsPorts(services.telegram.accountOf(id), services.aiConsent) },
            services.aiConsent::ensure,
            { feed.refresh() },
        )
        TelegramSettingsModel(ports, services.localizer, services.featureScope("telegram-settings-all"))
    }
    // Lifecycle-aware collection stops reading model state while the UI is below the started
    // state.
    val state by model.state.collectAsStateWithLifecycle()
    val view = AllAccountsView.of(connected, state)
    AllAccountsContent(
        view = view,
        actions = AccountBlockActions(
            setPush = model::setPush,
            askDisconnect = {},
            setAgentAccess = model::setAgentAccess,
        ),
    )
}

@Composable
internal fun AllAccountsContent(
    view: AllAccountsView,
    actions: AccountBlockActions,
) {
    // The same title text serves as the card title, the summary row label and the avatar initials
    // source.
    val summaryName = text(StringKeys.telegramSettingsTitle)
    Column(Modifier.testTag("settings-telegram-all")) {
        SectionCard(title = summaryName) {
            ListRow(
                summaryName,
                "telegram-settings-summary",
                null,
                sub = text(StringKeys.telegramSettingsConnectedCount, mapOf("count" to view.count)),
                leading = RowLeading.Avatar(AvatarContent.Initials(summaryName, SUMMARY_TONE)),
            )
            // A null agentAccess shows the switch off and disables it, so it cannot be toggled
            // until a value is known.
            ListRow(
                text(StringKeys.telegramSettingsAgentAccess),
                "telegram-settings-agent-access",
                null,
                sub = text(StringKeys.telegramSettingsAgentAccessHint),
                trailing = RowTrailing.Switch(view.agentAccess ?: false, actions.setAgentAccess),
                enabled = !view.busy && view.agentAccess != null,
            )
            // Unlike agent access, push stays enabled whenever the view is not busy.
            ListRow(
                text(StringKeys.telegramSettingsPush),
                "telegram-settings-push",
                null,
                sub = text(StringKeys.telegramSettingsPushHint),
                trailing = RowTrailing.Switch(view.push, actions.setPush),
                enabled = !view.busy,
            )
        }
        // The error line appears only when the view carries a failure message.
        view.failure?.let {
            InlineStatus(
                it,
                Modifier.padding(top = Spacing.step2).testTag("telegram-settings-failure"),
                InlineStatusTone.Error,
            )
        }
    }
}

/** Avatar tone token for the summary row. */
private const val SUMMARY_TONE = "telegram.all"
