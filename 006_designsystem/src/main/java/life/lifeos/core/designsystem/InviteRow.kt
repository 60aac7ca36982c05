package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * Pure row for an invite. The parent supplies the title, subtitle and avatar
 * plus the answer callbacks.
 */
@Composable
fun InviteRow(content: InviteRowContent, actions: InviteRowActions, modifier: Modifier = Modifier) {
  AvatarRow(
      avatar = content.avatar,
      modifier = modifier,
      trailing = { InviteAnswers(actions) },
  ) {
    // Title and subtitle each stay on one ellipsized line, so long text never grows the row's
    // height.
    LifeOSText(
        content.title,
        TextStyle.Title,
        color = Palette.ink,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
    LifeOSText(
        content.sub,
        TextStyle.Label,
        color = Palette.inkMuted,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
  }
}

/** Decline (dismiss) then accept (accent) answer buttons, with a spinner while sending. */
@Composable
private fun InviteAnswers(actions: InviteRowActions) {
  Row(
      horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The spinner sits to the left of the buttons instead of replacing them, and whether they can
    // be pressed while sending depends only on actions.enabled.
    if (actions.sending) Spinner()
    // Both buttons share one modifier, so they always take the same DetailMetrics.inviteAction
    // size.
    val buttonModifier = Modifier.size(DetailMetrics.inviteAction)
    IconButton(
        icon = IconName.CLOSE,
        label = actions.decline.label,
        testId = actions.decline.testId,
        onClick = actions.decline.perform,
        modifier = buttonModifier,
        tint = Palette.inkMuted,
        kind = IconButtonKind.Dismiss,
        enabled = actions.enabled,
    )
    IconButton(
        icon = IconName.CHECK,
        label = actions.accept.label,
        testId = actions.accept.testId,
        onClick = actions.accept.perform,
        modifier = buttonModifier,
        kind = IconButtonKind.Accent,
        enabled = actions.enabled,
    )
  }
}
