/*
 * ConnectCard chooses the card's content from its phase: a trust note and a primary connect button
 * when requesting, an empty body with a busy marker and a caption hint while connecting, and
 * account details, rights and a configure action once connected. The heading shows as confirmed
 * only in the connected phase. The remaining composables are thin wrappers over SummaryCardFrame,
 * SummaryDetailView and WorkMarker.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Card for connecting an account, rendered according to its [ConnectCardPhase]. */
@Composable
fun ConnectCard(
    head: SettingsHead,
    phase: ConnectCardPhase,
    modifier: Modifier = Modifier,
) {
    // The marker lambda exists only for Connecting; other phases pass null to the frame.
    val marker: (@Composable () -> Unit)? =
        if (phase is ConnectCardPhase.Connecting) {
            { ConnectingMarker() }
        } else {
            null
        }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // The caller's modifier already sits on the outer Column, so the frame gets a plain
        // Modifier.
        SummaryCardFrame(
            SummaryHeading(text = head, confirmed = phase is ConnectCardPhase.Connected),
            modifier = Modifier,
            marker = marker,
        ) {
            when (phase) {
                is ConnectCardPhase.Request -> {
                    LifeOSText(phase.trust, TextStyle.BodyS, color = Palette.inkSecondary)
                    SummaryCardAction(phase.connect, ButtonKind.Primary)
                }
                is ConnectCardPhase.Connecting -> {
                    // The card body stays empty while connecting.
                }
                is ConnectCardPhase.Connected -> ConnectedAccess(
                    account = phase.account,
                    rights = phase.rights,
                    configure = phase.configure,
                )
            }
        }
        // Status line below the card while connecting.
        if (phase is ConnectCardPhase.Connecting) {
            // The hint sits outside the frame, spaced below it by Spacing.step1.
            LifeOSText(phase.hint, TextStyle.Caption, color = Palette.inkMuted)
        }
    }
}

@Composable
fun ConnectCardFrame(
    heading: SummaryHeading,
    modifier: Modifier = Modifier,
    marker: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    SummaryCardFrame(heading, modifier, marker, content)
}

@Composable
fun ConnectedAccess(
    account: SummaryDetail?,
    rights: SummaryRights?,
    configure: ChatAction,
) {
    // A null account or null rights are skipped, but the configure action is always rendered.
    account?.let { SummaryDetailView(it) }
    rights?.let { SummaryRightsView(it) }
    SummaryCardAction(configure)
}

@Composable
fun ConnectedAccount(account: SummaryDetail) {
    SummaryDetailView(account)
}

@Composable
fun ConnectingMarker() {
    WorkMarker(false)
}
