/*
 * Builds the InviteActions bundle for invite-link UI from app services read out of the
 * composition. The copy and share callbacks are remembered, so they keep their identity across
 * recompositions until the services, localizer or presenter change. Revoke is passed through from
 * the caller unchanged.
 */
@file:JvmName("InviteActionsKt")

package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys

// Copy reports its outcome as a toast; share is offered only when the
// presenter can share.
@Composable
fun rememberInviteActions(revoke: (linkId: String) -> Unit): InviteActions {
    val services = LocalAppServices.current
    val localizer = LocalLocalizer.current
    val presenter = services.artifacts.services.presenter
    val copy = remember(services, localizer) {
        { link: String ->
            val copied = services.clipboard.copy(link)
            // The toast kind gets !copied, so it is true only when the clipboard refused the link.
            services.toasts.show(
                localizer.text(
                    if (copied) StringKeys.telegramInvitesCopied else StringKeys.conversationInviteLinksCopyRefused,
                ),
                ToastCenter.Kind.outcome(!copied),
            )
        }
    }
    val share = remember(presenter) { { link: String -> presenter.shareLink(link) } }
    // Share is always remembered but exposed only while presenter.canShare holds, otherwise null.
    return InviteActions(
        copy = copy,
        share = share.takeIf { presenter.canShare },
        revoke = revoke,
    )
}
