/*
 * Builds a bottom sheet for a room's share links. InviteLinksSheet creates an InviteLinksModel,
 * loads it, and draws a hint, the options form, a retry note on failure and the link list from the
 * model's state flow. Picker changes go back through model.choose, while create, revoke and reload
 * run as coroutines in the composition's scope. The state's busy field gates the form: while it is
 * non-null, picker taps are dropped and the create button is disabled. Copy, share and revoke are
 * bundled into InviteLinkActions for the list.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.InviteLinksModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.InviteLinkChoice
import life.lifeos.feature.roomdetails.rules.InviteLinkLifetime
import life.lifeos.feature.roomdetails.rules.InviteLinkLimits
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The invite-link manager for a group or channel: create and revoke share links with a lifetime
 * and a use limit. The state lives in [InviteLinksModel]; this is the form and the link list.
 */
@Composable
public fun InviteLinksSheet(details: RoomDetailsModel, access: RoomAccess, onClose: () -> Unit) {
    // Keyed on details, so the same model survives recomposition and keeps its state. A new model
    // is built only when a different details object arrives.
    val model = remember(details) { InviteLinksModel(details) }
    val ui by model.state.collectAsStateWithLifecycle()
    val services = LocalAppServices.current
    val toasts = LocalToastCenter.current
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    // Keyed on the model, so the load runs when the sheet first composes and again whenever
    // details yields a new model. The effect is cancelled if the sheet leaves composition
    // mid-load.
    LaunchedEffect(model) { model.reload() }

    val presenter = services.artifacts.services.presenter
    // Rebuilt on every recomposition. onCopy shows a toast whose text and failure kind follow the
    // clipboard's boolean result, and no toast appears when no ToastCenter is provided. onShare is
    // null when the presenter reports canShare as false.
    val actions =
        InviteLinkActions(
            onCopy = { url ->
                val copied = services.clipboard.copy(url)
                toasts?.show(
                    localizer.text(
                        if (copied) StringKeys.conversationInviteLinksCopied else StringKeys.conversationInviteLinksCopyRefused,
                    ),
                    ToastCenter.Kind.outcome(failed = !copied),
                )
            },
            onShare = presenter::shareLink.takeIf { presenter.canShare },
            onRevoke = { scope.launch { model.revoke(it) } },
        )

    LifeOSSheet(
        onDismiss = onClose,
        head =
            SheetHead(
                subtitle = text(StringKeys.conversationInviteLinksTitle),
                title = access.room.title,
            ),
        style = SheetStyle(true, true),
    ) {
        // weight with fill = false lets the column shrink to its content instead of taking the
        // whole sheet. verticalScroll lets a long link list scroll inside that space.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
        ) {
            // Channels and groups get different explanatory hints, chosen by access.isChannel.
            val hint =
                if (access.isChannel) {
                    StringKeys.conversationInviteLinksHintChannel
                } else {
                    StringKeys.conversationInviteLinksHintGroup
                }
            InfoNote(text(hint), Modifier.padding(horizontal = Spacing.step4))

            InviteLinkOptions(
                ui = ui,
                onChoose = model::choose,
                onCreate = { scope.launch { model.create() } },
            )

            // The retry note appears only while the state carries a failure, and tapping it
            // launches another reload. The link list below is still drawn either way.
            ui.failure?.let {
                RetryNote(
                    localizer.message(it),
                    text(StringKeys.conversationInviteLinksRefresh),
                    "invite-links-retry",
                    { scope.launch { model.reload() } },
                )
            }

            InviteLinkList(ui, actions)
        }
    }
}

/** The lifetime + max-uses pickers and the create button. */
@Composable
private fun InviteLinkOptions(
    ui: InviteLinksModel.State,
    onChoose: (InviteLinkChoice) -> Unit,
    onCreate: () -> Unit,
) {
    val choice = ui.choice
    // Any non-null busy value, not only Creating, counts as not idle and blocks edits and
    // creation.
    val idle = ui.busy == null
    // Each tab's id is the lowercased enum name, so Week becomes "week".
    val lifetimeTabs = InviteLinkLifetime.entries.map { TabItem(it, text(lifetimeTitle(it)), it.name.lowercase()) }
    val limitTabs =
        InviteLinkLimits.choices.map {
            // The count is passed as the "count" argument of the label string, and the tab id is
            // the number's plain string form.
            TabItem(it, text(StringKeys.conversationInviteLinksLimitCount, mapOf("count" to it)), it.toString())
        }

    Column(
        modifier = Modifier.padding(horizontal = Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        LifeOSText(text(StringKeys.conversationInviteLinksLifetime), TextStyle.LabelL, color = Palette.inkMuted)
        // The selected tab always comes from the model's choice. A tap ignored while busy
        // therefore leaves the old selection showing, and an accepted tap replaces only the
        // lifetime in a copy of the choice.
        SegmentedControl(lifetimeTabs, choice.lifetime, { if (idle) onChoose(choice.copy(lifetime = it)) }, "invite-links-lifetime")
        LifeOSText(text(StringKeys.conversationInviteLinksLimit), TextStyle.LabelL, color = Palette.inkMuted)
        SegmentedControl(limitTabs, choice.maxUses, { if (idle) onChoose(choice.copy(maxUses = it)) }, "invite-links-limit")
        // The spinner shows only for Creating. Other busy states just disable the button through
        // enabled.
        LifeOSButton(
            title = text(StringKeys.conversationInviteLinksCreate),
            testId = "invite-links-create",
            icon = IconName.LINK,
            onClick = onCreate,
            fullWidth = true,
            busy = ui.busy == InviteLinksModel.Busy.Creating,
            enabled = idle,
        )
    }
}

/**
 * The when has no else branch, so adding an InviteLinkLifetime entry fails to compile until it is
 * given a title key here.
 */
private fun lifetimeTitle(lifetime: InviteLinkLifetime) =
    when (lifetime) {
        InviteLinkLifetime.Hour -> StringKeys.conversationInviteLinksLifetimeHour
        InviteLinkLifetime.Day -> StringKeys.conversationInviteLinksLifetimeDay
        InviteLinkLifetime.Week -> StringKeys.conversationInviteLinksLifetimeWeek
    }
