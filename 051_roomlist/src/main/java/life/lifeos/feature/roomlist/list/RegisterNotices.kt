/*
 * Builds the room list's notice area from a NoticesView: a closable read-refusal banner, rows for
 * pending invitations and face-consent requests, and alerts passed to an AlertCenter. The two
 * LazyListScope extensions add keyed items and route user actions through the RegisterHost.
 * RegisterAlerts reads the current localizer and the retry label, then hands the result of
 * alertItems to ReportAlerts under the given scope.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.rowMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.alerts.ReportAlerts
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.core.sync.alerts.AlertItem
import life.lifeos.core.sync.alerts.AlertLevel
import life.lifeos.core.sync.alerts.isConnectionFailure

internal fun LazyListScope.registerNotices(view: NoticesView, host: RegisterHost) {
    // A null readRefusal adds no item; the fixed key "notice-read" keeps the banner's list
    // identity stable while the refusal persists.
    view.readRefusal?.let { notice ->
        item(key = "notice-read") {
            Box(rowMotion(), contentAlignment = Alignment.TopStart) {
                NoticeBanner(
                    notice = NoticeText(notice, "room-read-refusal", BannerTone.Error),
                    actionTitle = text(StringKeys.commonClose),
                    onAction = host.model.actions::dismissReadRefusal,
                )
            }
        }
    }
}

@Composable
internal fun RegisterAlerts(
    alerts: AlertCenter,
    view: NoticesView,
    blockingError: ApiError?,
    scope: String,
    retry: suspend () -> Unit,
) {
    val localizer = LocalLocalizer.current
    val retryTitle = text(StringKeys.commonRetry)
    ReportAlerts(
        alerts,
        scope,
        view.alertItems(localizer, blockingError, retryTitle, retry),
    )
}

// Errors already shown as the blocking error are skipped, and errors with the same text are reported once.
internal fun NoticesView.alertItems(
    localizer: Localizer,
    blockingError: ApiError?,
    retryTitle: String,
    retry: suspend () -> Unit,
): List<AlertItem> {
    // An error counts as the blocking one when both its localized message and its retry flag
    // match, so an error with the same text but a different retry flag is still reported.
    val blocking = blockingError?.let { localizer.message(it) to it.mayOfferRetry }
    // Connection failures all map to a null key in distinctBy, so only the first one in the order
    // sync, unread, folders, invitations is kept, even if their texts differ.
    return listOf(
        "sync" to syncError,
        "unread" to unreadError,
        "folders" to folderError,
        "invitations" to invitations.error,
    ).mapNotNull { (key, error) ->
        error
            ?.takeIf { (localizer.message(it) to it.mayOfferRetry) != blocking }
            ?.let { key to it }
    }
        .distinctBy { (_, error) -> if (error.isConnectionFailure) null else localizer.message(error) }
        .map { (key, error) ->
            val item = AlertItem.failure(
                error,
                key,
                localizer.message(error),
                if (key == "invitations") AlertLevel.Error else AlertLevel.Warning,
            )
            // Invitation errors are raised as Error and all others as Warning; a retry action is
            // attached only when the error allows it.
            if (error.mayOfferRetry) item.retrying(retryTitle, retry) else item
        }
}

internal fun LazyListScope.invitationRows(view: NoticesView, host: RegisterHost) {
    // Prefixing keys with "invitation-" and "face-consent-" keeps an invitation and a consent
    // request with the same id from sharing a lazy-list key; each state's single busy flag is
    // passed to every one of its rows.
    val invitationState = view.invitations
    items(
        invitationState.invitations,
        key = { "invitation-${it.id}" },
        contentType = { "invitation" },
    ) { invitation ->
        Box(rowMotion(), contentAlignment = Alignment.TopStart) {
            InvitationRow(
                invitation,
                invitationState.busy,
                host,
            )
        }
    }
    val faceConsentState = view.faceConsents
    items(
        faceConsentState.requests,
        key = { "face-consent-${it.id}" },
        contentType = { "face-consent" },
    ) { request ->
        Box(rowMotion(), contentAlignment = Alignment.TopStart) {
            FaceConsentRow(
                request,
                faceConsentState.busy,
                host,
            )
        }
    }
}

@Composable
private fun NoticeBanner(
    notice: NoticeText,
    actionTitle: String,
    onAction: () -> Unit,
) {
    // The action's test id is the banner id plus "-action", so the read refusal gives
    // "room-read-refusal-action".
    Banner(
        notice.text,
        notice.testId,
        Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step1),
        notice.tone,
        BannerAction(actionTitle, notice.testId + "-action", onClick = onAction),
    )
}
