/*
 * Shows a group's invite links, swapping in a creation step or a revoke confirmation according to
 * two local flags. InvitesScreen collects the invite state with lifecycle awareness and starts a
 * load for each invites instance. It then renders loading skeletons, an offline notice, an error
 * banner or the ready list. Revoking takes two stages: a row action stores the chosen link,
 * RevokeConfirm asks, and only a confirmed answer launches invites.revoke.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.InviteBook
import life.lifeos.feature.telegramadmin.model.Loaded

/** Invite links: list, create (step screen), revoke (destructive). */
@Composable
public fun InvitesScreen(model: GroupModel) {
    // When the model has no invites, nothing is rendered at all.
    val invites = model.invites ?: return
    val state by invites.state.collectAsStateWithLifecycle()
    var creating by remember { mutableStateOf(false) }
    var revoking by remember { mutableStateOf<TelegramInviteLink?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on invites, so the load runs again only when that object changes, not on every
    // recomposition.
    LaunchedEffect(invites) { invites.load() }
    // While creating, the creation step replaces the whole screen, including any revoke dialog;
    // its callback clears the flag to return to the list.
    if (creating) {
        InviteCreateStep(invites) { creating = false }
        return
    }

    val book = state.book
    // The link is resolved through the ready book; if the book is not ready, revoking becomes null
    // and no dialog opens.
    val actions = rememberInviteActions { link -> revoking = (book as? Loaded.Ready)?.value?.find(link) }
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(StringKeys.telegramInvitesTitle))
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).formListColumn()
                .padding(top = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            when (book) {
                Loaded.Loading -> RowSkeletons(text(StringKeys.telegramInvitesLoading))
                is Loaded.Failed -> if (book.offline) {
                    OfflineNotice("telegram-invites-offline", invites::load)
                } else {
                    val action = BannerAction(
                        text(StringKeys.commonRetry),
                        "telegram-invites-retry",
                        onClick = invites::load,
                    )
                    // The retry action is attached only when the failure allows a retry; otherwise
                    // the banner has no button.
                    Banner(
                        book.text,
                        "telegram-invites-error",
                        tone = BannerTone.Error,
                        action = if (book.mayRetry) action else null,
                    )
                }
                is Loaded.Ready -> InviteBookView(book.value, actions, state.busy) { creating = true }
            }
        }
    }

    // Revoking is cleared before the revoke is launched, so the dialog closes on either answer.
    revoking?.let { link ->
        RevokeConfirm(link) { confirmed ->
            revoking = null
            // The launch uses the composition-bound scope, so it is cancelled if this screen
            // leaves composition.
            if (confirmed) scope.launch { invites.revoke(link) }
        }
    }
}

@Composable
private fun RevokeConfirm(invite: TelegramInviteLink, answer: (Boolean) -> Unit) {
    // Primary links get a separate warning body.
    val body = if (invite.primary) {
        StringKeys.telegramInvitesRevokePrimaryBody
    } else {
        StringKeys.telegramInvitesRevokeBody
    }
    // Only the destructive confirm button answers true; cancel answers false.
    ConfirmDialog(
        text = DialogText(text(StringKeys.telegramInvitesRevokeTitle), text(body)),
        confirm = DialogAction(
            text(StringKeys.telegramInvitesRevoke),
            "telegram-invite-confirm-action",
            onClick = { answer(true) },
            destructive = true,
        ),
        cancel = DialogAction(
            text(StringKeys.commonCancel),
            "telegram-invite-confirm-cancel",
            onClick = { answer(false) },
        ),
    )
}
