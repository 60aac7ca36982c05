package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegramgroups.BindingNames
import life.lifeos.core.featurekit.telegramgroups.BindingRowCalls
import life.lifeos.core.featurekit.telegramgroups.BindingRows
import life.lifeos.core.featurekit.telegramgroups.ConnectSheet
import life.lifeos.core.featurekit.telegramgroups.ConnectTarget
import life.lifeos.core.featurekit.telegramgroups.DisconnectSheet
import life.lifeos.core.featurekit.telegramgroups.rememberBindingNames
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramGroupAvailability
import life.lifeos.core.telegram.TelegramGroupBindingLookup
import life.lifeos.core.telegram.TelegramGroupBindingsState

/*
 * The conditional "Group connection" section of the Telegram chat profile. It reads the shared group
 * binding store on the profile's parts, starting it while shown and stopping it on dispose, and it draws
 * NOTHING at all for a chat that is not group-eligible, while the store is still loading, or once the
 * store reports itself unavailable.
 *
 * Connect/disconnect reuse the shared connect and disconnect sheets ([ConnectSheet] / [DisconnectSheet])
 * and the shared row builders ([BindingRows]). "Connect to an agent" prefills this chat as the target.
 */
@Composable
fun TelegramGroupSection(
    dialog: TelegramDialog,
    group: ProfileGroup,
) {
    // This runs before any effect, so an ineligible chat never starts or stops the store.
    if (!GroupEligibility.of(dialog)) return

    val groups = group.parts.groups
    val store = groups.bindings
    // Keyed on the store, so a different store instance is started afresh, and the old one is
    // stopped by the dispose below.
    LaunchedEffect(store) { store.start() }
    DisposableEffect(store) { onDispose { store.stop() } }

    // Collection pauses while the lifecycle is below started, so the section keeps the last
    // snapshot until it resumes.
    val state by store.state.collectAsStateWithLifecycle()
    // Still loading the first snapshot or unavailable: the profile shows no group-connection section.
    if (state.availability == TelegramGroupAvailability.Loading ||
        state.availability == TelegramGroupAvailability.Unavailable
    ) return

    val scope = rememberCoroutineScope()
    // This is remembered after the loading and unavailable returns, so if the store drops back to
    // either of those, the open sheet is forgotten and comes back closed.
    var sheet by remember { mutableStateOf<GroupSheet?>(null) }

    // This is null when no binding matches this chat's peer, which decides between connection rows
    // and the connect row below.
    val binding = TelegramGroupBindingLookup.ofChat(state.bindings, dialog.peer)
    val names = rememberBindingNames(binding, group.parts)
    // Launched in the composition scope, so a refresh still running is cancelled when the section
    // leaves composition.
    val refresh: () -> Unit = { scope.launch { store.refresh() } }
    val rows = BindingRowCalls(refresh, { sheet = GroupSheet.Connect }, { sheet = GroupSheet.Disconnect })

    GroupSectionView(state, binding, names, GroupSectionCalls(rows, { sheet = GroupSheet.Connect }, refresh))

    // The chat's title is the display name on both the connect and the disconnect sheet.
    when (sheet) {
        // The connect sheet needs the bot's username, so it draws nothing while no bot is
        // reported. The sheet choice stays set until onDone.
        GroupSheet.Connect -> state.bot?.let { bot ->
            ConnectSheet(
                target =
                    ConnectTarget(
                        dialog.peer,
                        dialog.title,
                        bot.username,
                        overview = group.overview,
                        agentId = binding?.agentId,
                    ),
                parts = group.parts,
                onClose = { sheet = null },
            )
        }

        // Without a binding there is nothing to disconnect, so no sheet is drawn even though the
        // choice stays Disconnect.
        GroupSheet.Disconnect -> binding?.let { connected ->
            DisconnectSheet(binding = connected, groupTitle = dialog.title, parts = group.parts, onClose = { sheet = null })
        }

        null -> Unit
    }
}

/**
 * The conditional "Group connection" section body: an inline error + retry on a failed poll; then,
 * WITH a binding for this chat, its connection rows via the shared [BindingRows]; WITHOUT a binding
 * but with a bot available, a "Connect to an agent" row via the shared [ListRow]. With neither, only
 * the error (if any) is drawn.
 */
@Composable
fun GroupSectionView(
    state: TelegramGroupBindingsState,
    binding: TelegramGroupBinding?,
    names: BindingNames,
    calls: GroupSectionCalls,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("telegram-group-section"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // A failed poll shows inline with a retry.
        state.failure?.let { failure ->
            GroupFailure(failure = failure, onRetry = calls.onRetry)
        }

        // A connected group always shows its connection; the connect affordance appears only when
        // there is a bot to connect and no binding.
        if (binding != null || state.bot != null) {
            // The card is reached only with a binding or a bot, so it is never drawn empty.
            SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
                if (binding != null) {
                    BindingRows(binding, names, calls.rows)
                } else {
                    ListRow(
                        title = text(StringKeys.telegramGroupConnect),
                        testId = "telegram-group-connect",
                        onClick = calls.onConnect,
                        sub = text(StringKeys.telegramGroupConnectSub),
                        leading = RowLeading.Icon(IconName.AGENT_PLUS),
                    )
                }
            }
        }
    }
}

/**
 * The inline error banner — the message plus a retry affordance — via the shared [Banner] +
 * [BannerAction].
 * A decoding failure shows its fixed line; any other failure shows its localized message.
 */
@Composable
private fun GroupFailure(
    failure: ApiError,
    onRetry: () -> Unit,
) {
    // A decoding failure gets a fixed line rather than a message built from the failure.
    val detail =
        when (failure) {
            is ApiError.Decoding -> text(StringKeys.telegramGroupFailed)
            else -> LocalLocalizer.current.message(failure)
        }
    Banner(
        text = detail,
        testId = "telegram-group-error",
        modifier = Modifier.padding(horizontal = Spacing.step4),
        tone = BannerTone.Error,
        action = BannerAction(text(StringKeys.commonRetry), "telegram-group-retry", onClick = onRetry).flowing(),
    )
}
