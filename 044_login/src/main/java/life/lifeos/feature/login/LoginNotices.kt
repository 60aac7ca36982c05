/*
 * Shows a notice about an organization invitation on the login screen, but only when the
 * navigator's primary route is an invitation route carrying a token. The preview is loaded through
 * AppLoginContext and keyed on the token and a retry counter. The loaded, failed or loading state
 * then picks what is drawn: a status line, an error banner with an optional retry, or a card. The
 * card merges its notice and expiry text into one accessibility description.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.OrganizationInvitationRoute
import life.lifeos.core.strings.StringKeys

@Composable
fun LoginInvitationNotice(services: AppServices) {
    // Renders nothing and returns early when there is no navigator, the primary route is some
    // other route, or the token is null.
    val token = (services.navigator?.primaryRoute as? OrganizationInvitationRoute)?.token ?: return
    // The context is rebuilt only when a different services instance arrives, so recompositions
    // reuse it.
    val context = remember(services) { AppLoginContext(services) }
    // Incremented by the retry button to reload the preview.
    var attempt by remember(token) { mutableIntStateOf(0) }
    // Changing either key restarts the producer; a retry click moving attempt from 0 to 1
    // relaunches the load for the same token.
    val state by produceState<InvitationPreviewState>(
        InvitationPreviewState.Loading,
        token,
        attempt,
    ) {
        // Resetting to Loading first means a retry replaces the old failure with the loading
        // status while the preview call runs.
        value = InvitationPreviewState.Loading
        value = context.invitationPreview(token)
    }

    when (val current = state) {
        InvitationPreviewState.Loading -> InlineStatus(
            text(StringKeys.authOrganizationInvitationLoading),
            tone = InlineStatusTone.Loading,
        )

        is InvitationPreviewState.Failed -> Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            Banner(
                current.message,
                "login-organization-invite-problem",
                tone = BannerTone.Error,
            )
            // Retry is offered only for failures marked retryable; otherwise the banner and the
            // fallback label are all the user sees.
            if (current.retryable) {
                LifeOSButton(
                    text(StringKeys.commonRetry),
                    "login-organization-invite-retry",
                    { attempt += 1 },
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                )
            }
            // This fallback label appears for every failure, whether or not retry is offered.
            LifeOSText(
                text = text(StringKeys.authInvitationWithoutInvitation),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }

        is InvitationPreviewState.Loaded -> InvitationCard(current)
    }
}

@Composable
private fun InvitationCard(preview: InvitationPreviewState.Loaded) {
    val notice = text(
        StringKeys.nativeOrganizationsInvitationNotice,
        mapOf(
            "inviter" to preview.preview.inviterName,
            "organization" to preview.preview.organizationName,
        ),
    )
    // Stays null when the preview has no expiry, so the card shows one line and the description is
    // the notice alone.
    val expiry = preview.expires?.let { expires ->
        text(StringKeys.authOrganizationInvitationExpires, mapOf("date" to expires))
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("login-organization-invite-notice")
            .clearAndSetSemantics {
                // This replaces the children's text semantics, so a screen reader reads one node,
                // such as the notice and the expiry text joined by a newline.
                contentDescription = listOfNotNull(notice, expiry).joinToString(separator = "\n")
            }
            .surface(SurfaceTone.Accent, TileShape)
            .padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        LifeOSText(notice, style = TextStyle.BodyL, color = Palette.ink)
        expiry?.let { LifeOSText(it, style = TextStyle.Label, color = Palette.inkMuted) }
    }
}
