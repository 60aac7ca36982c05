package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

private const val UNDO_TAG = "setting-undo"

/**
 * The settings card shell: head, body, notice and footer on a raised,
 * width-capped card.
 */
@Composable
fun SettingsCard(
    frame: SettingsFrame,
    modifier: Modifier = Modifier,
    body: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .widthIn(max = Metrics.settingsCardWidth)
            .fillMaxWidth()
            .surface(SurfaceTone.Raised, CardShape)
            .padding(Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // A settled value takes the head's sub line, and the body,
        // notice and footer are hidden.
        val settled = frame.footer as? SettingsFooter.Settled
        // A settled value keeps the head's icon and title and swaps only the sub line for the
        // settled text.
        val head = if (settled != null) {
            SettingsHead(frame.head.icon, frame.head.title, settled.text)
        } else {
            frame.head
        }
        SettingsHeadView(head)
        if (settled == null) {
            // The body sits in its own column, so the card's step3 spacing falls around the body
            // as a whole, not between its children.
            Column(modifier = Modifier.fillMaxWidth()) { body() }
            // The frame's notice is shown as an error line.
            frame.notice?.let { notice ->
                StatusLine(
                    notice,
                    tone = StatusLineTone.Error,
                    modifier = Modifier.testTag("setting-notice"),
                )
            }
            SettingsFooterView(frame.footer)
        }
    }
}

/** Icon + two-line head. */
@Composable
private fun SettingsHeadView(head: SettingsHead) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlyphTile(head.icon, tint = Palette.ink, iconSize = Metrics.iconSizeCompact)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            LifeOSText(
                head.title,
                style = TextStyle.LabelL,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The sub line announces — it is where a newly
            // settled value surfaces.
            LifeOSText(
                head.sub,
                style = TextStyle.Label,
                color = Palette.inkSecondary,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
    }
}

/** The footer: apply/decline for a proposal, a status line with undo once applied. */
@Composable
private fun SettingsFooterView(footer: SettingsFooter) {
    when (footer) {
        // None draws nothing. A Settled footer never reaches here from SettingsCard, because the
        // footer is drawn only when nothing is settled.
        SettingsFooter.None, is SettingsFooter.Settled -> Unit
        is SettingsFooter.Proposal -> {
            // Both buttons take their phase from this one pending value, each matched against its
            // own decision.
            val pending = footer.pending
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row into two halves of the same width.
                FooterButton(
                    action = FooterAction(
                        StringKeys.nativeArtifactsSettingApply,
                        "setting-apply",
                        ButtonKind.Primary,
                        footer.apply,
                    ),
                    modifier = Modifier.weight(1f),
                    phase = FooterPhase.of(pending, SettingsDecision.Apply),
                )
                FooterButton(
                    action = FooterAction(
                        StringKeys.nativeArtifactsSettingProposalDismiss,
                        "setting-decline",
                        ButtonKind.Secondary,
                        footer.decline,
                    ),
                    modifier = Modifier.weight(1f),
                    phase = FooterPhase.of(pending, SettingsDecision.Decline),
                )
            }
        }
        is SettingsFooter.Applied -> FooterStatus(
            text(StringKeys.nativeArtifactsSettingApplied),
            IconName.CHECK_CIRCLE,
        ) {
            // An applied footer has no competing decision, so its phase is only Busy or Idle,
            // never Waiting.
            val phase = if (footer.pending) FooterPhase.Busy else FooterPhase.Idle
            // Without an undo action the status row keeps an empty trailing slot.
            footer.undo?.let { undo ->
                FooterButton(
                    action = FooterAction(
                        StringKeys.nativeArtifactsSettingUndo,
                        UNDO_TAG,
                        ButtonKind.Text,
                        undo,
                    ),
                    modifier = Modifier,
                    phase = phase,
                )
            }
        }
    }
}

/**
 * The status row: icon, text and a trailing slot, announced as a
 * merged polite live region.
 */
@Composable
private fun FooterStatus(
    text: String,
    icon: IconName,
    trailing: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier
            .heightIn(min = Metrics.buttonCompactHeight)
            .semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(icon, size = Metrics.iconSizeSm, tint = Palette.success)
        LifeOSText(
            text,
            style = TextStyle.Label,
            color = Palette.inkSecondary,
            modifier = Modifier.weight(1f).testTag("setting-status"),
        )
        trailing()
    }
}

/**
 * A compact footer button: busy while its own decision is pending,
 * disabled while it is waiting on another one.
 */
@Composable
private fun FooterButton(action: FooterAction, modifier: Modifier, phase: FooterPhase) {
    // The button is disabled only while Waiting. Busy still leaves it enabled.
    LifeOSButton(
        title = text(action.title),
        testId = action.testId,
        onClick = action.perform,
        modifier = modifier,
        kind = action.kind,
        size = ButtonSize.Compact,
        busy = phase == FooterPhase.Busy,
        fullWidth = action.fill,
        enabled = phase != FooterPhase.Waiting,
    )
}

/**
 * A card-body setting button, preceded by its [SettingButtonLead]
 * gap, full width.
 */
@Composable
fun SettingButton(action: SettingAction, busy: Boolean = false, lead: SettingButtonLead = SettingButtonLead.Line) {
    // A None lead adds no spacer. Any other lead puts its gap above the button.
    if (lead != SettingButtonLead.None) Spacer(Modifier.height(lead.gap))
    LifeOSButton(
        title = action.title,
        testId = action.testId,
        onClick = action.perform,
        kind = action.kind,
        size = ButtonSize.Compact,
        icon = action.icon,
        busy = busy,
        fullWidth = true,
        enabled = action.enabled,
    )
}
