/*
 * Draws pending face-consent requests as list rows plus a review sheet for the request currently
 * under review, both reading the same `host.model.faceConsents` inbox. A row's decline launches
 * `inbox.decide` on `host.scope`, while its allow only hands the request to `inbox.review`. The
 * sheet collects `inbox.state`, renders only while `reviewing` holds a request, and decides Grant
 * or Decline through the same `decide` call. The `busy` request id is the shared flag: the row
 * receives it as a parameter, and the sheet reads it from state to lock its actions and block
 * dismissal.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.core.contracts.FaceConsentRequest
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.InviteRow
import life.lifeos.core.designsystem.InviteRowActions
import life.lifeos.core.designsystem.InviteRowContent
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.strings.StringKeys

/**
 * One pending face-consent request rendered as a list row. The requester's
 * avatar and display name mount inside the [InviteRow], with the request
 * title as caption and a decline/allow pair of actions.
 *
 * Busy-state contract: while any decide is in flight no row offers its
 * actions, and the row whose request is busy shows as acting.
 */
@Composable
fun FaceConsentRow(
    request: FaceConsentRequest,
    busy: String?,
    host: RegisterHost,
) {
    // Same inbox object the sheet reads, so a decision or review started here shows up in the
    // sheet's collected state.
    val inbox = host.model.faceConsents
    val row = request
    val identity = row.requester
    // Example of the busy flags: with busy "a", row "a" shows sending and disabled, row "b" shows
    // disabled only, and with busy null every row is enabled and none is sending.
    InviteRow(
        content = InviteRowContent(
            avatar = PersonAvatar.content(identity.id, identity.displayName, identity.avatarRevision),
            title = identity.displayName,
            sub = text(StringKeys.peopleFaceConsentRequestTitle),
        ),
        actions = InviteRowActions(
            decline = ChatAction(
                label = text(StringKeys.peopleFaceConsentRequestDecline),
                testId = "face-consent-decline",
                perform = { host.scope.launch { inbox.decide(row, DecideFaceConsentDecision.Decline) } },
            ),
            accept = ChatAction(
                label = text(StringKeys.peopleFaceConsentRequestAllow),
                testId = "face-consent-allow",
                // review-before-commit: the tap opens the review sheet, and
                // only the sheet decides. Decline decides directly.
                perform = { inbox.review(row) },
            ),
            sending = busy == row.id,
            enabled = busy == null,
        ),
        modifier = Modifier.testTag("face-consent-row"),
    )
}


/**
 * Review-before-allow sheet for ONE reviewed request. Hidden unless a
 * request is sitting in `reviewing` (set by the row's allow tap).
 * Carries the requester's avatar + name and the allow/decline pair.
 */
@Composable
fun FaceConsentSheet(
    host: RegisterHost,
) {
    // Must be the same inbox the rows use, since `reviewing` and `busy` live in its state.
    val inbox = host.model.faceConsents
    // Lifecycle-aware collection recomposes the sheet whenever `reviewing` or `busy` changes, and
    // pauses while the screen is stopped.
    val state by inbox.state.collectAsStateWithLifecycle()
    // Returning early renders no sheet at all when nothing is under review.
    val requestSnapshot = state.reviewing ?: return
    val identity = requestSnapshot.requester
    // Only the reviewed request counts; a decide in flight for some other request leaves this
    // sheet interactive.
    val acting = state.busy == requestSnapshot.id
    // Launching on `host.scope` lets the suspending decide run beyond the click handler. The
    // request captured here is the snapshot taken at this composition, not whatever is reviewed
    // later.
    val decide: (DecideFaceConsentDecision) -> Unit = { decision ->
        host.scope.launch { inbox.decide(requestSnapshot, decision) }
    }
    // Dismissal goes through `closeReview`, and `dismissible` turns off while this request is
    // acting, so the sheet cannot close mid-decision.
    LifeOSSheet(
        onDismiss = inbox::closeReview,
        modifier = Modifier.testTag("face-consent-sheet"),
        head = SheetHead(
            title = text(StringKeys.peopleFaceConsentRequestTitle),
            closeTestId = "face-consent-sheet-close",
        ),
        dismissible = !acting,
    ) { _ ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Built from the same identity fields as the row's avatar, only at the larger size.
            AvatarStamp(
                PersonAvatar.content(identity.id, identity.displayName, identity.avatarRevision),
                size = AvatarSize.Xl,
            )
            // The requester's display name fills the `name` placeholder of the body string.
            LifeOSText(
                text(
                    StringKeys.peopleFaceConsentRequestBody,
                    mapOf("name" to identity.displayName),
                ),
                TextStyle.Body,
                modifier = Modifier.testTag("face-consent-sheet-body"),
                color = Palette.inkSecondary,
                textAlign = TextAlign.Center,
            )
        }
        // Allow is the primary action and maps to Grant; decline is secondary. Both go through
        // `decide`, and `busy` reflects the in-flight state of this request.
        ActionBar(
            primary = ActionBarItem(
                title = text(StringKeys.peopleFaceConsentRequestAllow),
                testId = "face-consent-sheet-allow",
                onClick = { decide(DecideFaceConsentDecision.Grant) },
            ),
            secondary = ActionBarItem(
                title = text(StringKeys.peopleFaceConsentRequestDecline),
                testId = "face-consent-sheet-decline",
                onClick = { decide(DecideFaceConsentDecision.Decline) },
            ),
            busy = acting,
        )
    }
}
