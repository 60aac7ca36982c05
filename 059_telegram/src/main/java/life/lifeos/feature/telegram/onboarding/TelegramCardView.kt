package life.lifeos.feature.telegram.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ConnectCardFrame
import life.lifeos.core.designsystem.ConnectedAccess
import life.lifeos.core.designsystem.ConnectedAccount
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProviderLogo
import life.lifeos.core.designsystem.SettingsHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SummaryDetail
import life.lifeos.core.designsystem.SummaryHeading
import life.lifeos.core.designsystem.SummaryPermission
import life.lifeos.core.designsystem.SummaryRights
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.telegramText

/** Test tag of the card's heading. */
private const val CARD_TAG = "telegram-card"

/**
 * The Telegram connector card. It renders one of two faces:
 *
 * ```text
 *   .request    →  a one-line lead-in, the failure reason (if any) via the shared
 *                  `telegramText` reason mapper, and one primary "Connect" button.
 *   .connected  →  the account block, the "What LifeOS can access" rights block and
 *                  one Configure action.
 * ```
 *
 * Every control carries a stable test tag for tests.
 */
@Composable
fun TelegramCardView(
    face: TelegramCardFace,
    actions: TelegramCardActions,
) {
    // A Request face casts to null here, so the subtitle and the heading's connected flag both
    // follow the same face that picks the body below.
    val connected = face as? TelegramCardFace.Connected
    val frameHeader =
        SettingsHead(
            icon = IconName.TELEGRAM,
            title = text(StringKeys.onboardingTelegramTitle),
            // Shows the connection state: connected or not connected.
            sub =
                text(
                    when (connected) {
                        null -> StringKeys.nativeArtifactsConnectorTelegramNotConnected
                        else -> StringKeys.conversationArtifactsConnectorStateConnected
                    },
                ),
            logo = ProviderLogo.Telegram,
        )

    ConnectCardFrame(
        heading = SummaryHeading(frameHeader, confirmed = connected != null, tag = CARD_TAG),
        modifier = Modifier.testTag("telegram-connect-card"),
    ) {
        // Only this face decides which body renders. The header above already reflects the same
        // state.
        when (face) {
            is TelegramCardFace.Request -> RequestBody(face = face, onPhone = actions.onPhone)
            is TelegramCardFace.Connected -> ConnectedBody(face = face, onConfigure = actions.onConfigure)
        }
    }
}

/**
 * The sign-in face: a one-line lead-in, the failure reason when the last attempt failed, and a
 * single primary Connect button.
 */
@Composable
private fun RequestBody(
    face: TelegramCardFace.Request,
    onPhone: () -> Unit,
) {
    LifeOSText(
        text(StringKeys.nativeArtifactsConnectorTelegramSignIn),
        style = TextStyle.BodyS,
        color = Palette.inkSecondary,
    )
    // The error line appears only when the last attempt left a failure. A first visit shows just
    // the lead-in and the button.
    face.failure?.let { failure ->
        val localizer = LocalLocalizer.current
        InlineStatus(
            text = telegramText(localizer, failure),
            modifier = Modifier.testTag("telegram-card-failure"),
            tone = InlineStatusTone.Error,
        )
    }
    // The button is always enabled, so after a failure the same button starts a retry.
    LifeOSButton(
        title = text(StringKeys.conversationArtifactsConnectorConnect),
        testId = "telegram-card-phone",
        onClick = onPhone,
        kind = ButtonKind.Primary,
        size = ButtonSize.Compact,
        enabled = true,
    )
}

/**
 * The connected face: the account block + the "What LifeOS can access" rights block + one Configure
 * action. The account row prefers the phone, else the name (or the card title) + handle.
 */
@Composable
private fun ConnectedBody(
    face: TelegramCardFace.Connected,
    onConfigure: () -> Unit,
) {
    val name = text(StringKeys.onboardingTelegramTitle)
    val ownerName = text(StringKeys.conversationArtifactsConnectorAccount)
    val account =
        when (val phone = face.phone) {
            // Without a phone, the value falls back from the account name to the card title. The
            // handle is shown only in this branch; with a phone, name and handle are both dropped.
            null -> SummaryDetail(title = ownerName, value = face.name ?: name, sub = face.handle)
            else -> SummaryDetail(title = ownerName, value = phone)
        }

    // Telegram's "What LifeOS can access".
    val rights =
        SummaryRights(
            title = text(StringKeys.nativeArtifactsConnectorRightsTitle),
            permissions =
                listOf(
                    SummaryPermission(text(StringKeys.nativeArtifactsConnectorRightsTelegramReadChats), true),
                    SummaryPermission(
                        text(StringKeys.nativeArtifactsConnectorRightsTelegramWriteApproved),
                        true,
                    ),
                    SummaryPermission(
                        text(StringKeys.nativeArtifactsConnectorRightsTelegramDisconnectAnytime),
                        false,
                    ),
                ),
        )

    // Configure is the only action on the connected face; it has no disconnect control.
    val configure =
        ChatAction(
            label = text(StringKeys.nativeArtifactsConnectorConfigure),
            testId = "telegram-card-configure",
            perform = onConfigure,
        )

    ConnectedParts(account = account, rights = rights, configure = configure)
}

/**
 * Lays out the connected card's account block and access block with the shared renderers from
 * `:core-designsystem`.
 */
@Composable
private fun ConnectedParts(
    account: SummaryDetail,
    rights: SummaryRights,
    configure: ChatAction,
) {
    // Merging descendants makes accessibility services read the account block as one node. The tag
    // sits on that merged node, and the empty block adds no semantics of its own.
    Column(
        modifier = Modifier.semantics(mergeDescendants = true) {}.testTag("telegram-card-account"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ConnectedAccount(account = account)
    }

    // Merged for the same reason as the account block, so the rights list and Configure action are
    // tagged as one node.
    Column(
        modifier = Modifier.semantics(mergeDescendants = true) {}.testTag("telegram-card-access"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        ConnectedAccess(account = null, rights = rights, configure = configure)
    }
}
