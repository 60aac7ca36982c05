/*
 * Builds the shared empty and loading screens. The three public EmptyState overloads turn their
 * arguments into an EmptyLead, an EmptyCopy and an optional EmptyAction. The icon-and-title
 * overload goes through the lead-based overload, and the other two call the private
 * EmptyStateLayout directly. That layout stacks the lead mark, the centred title and message, and
 * an optional button. EmptyLeadMark draws the visual for each lead kind, while LoadingState stands
 * alone as a spinner and label centred in all available space.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import life.lifeos.core.designsystem.icons.IconName

/** Shared empty state: an icon badge, a title, an optional message and an
 *  optional action. */
@Composable
fun EmptyState(
    icon: IconName,
    title: String,
    testId: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
    actionIcon: IconName? = null,
) {
    // Wraps the icon in EmptyLead.Icon and forwards everything, so the rule for when an action
    // appears lives only in the lead-based overload.
    EmptyState(
        lead = EmptyLead.Icon(icon),
        title = title,
        testId = testId,
        modifier = modifier,
        message = message,
        actionTitle = actionTitle,
        onAction = onAction,
        actionIcon = actionIcon,
    )
}

/** Empty state with a full [EmptyAction], including its kind and button test id. */
@Composable
fun EmptyState(
    icon: IconName,
    title: String,
    testId: String,
    action: EmptyAction,
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    // The action is passed through unchanged, so its kind, phoneWide flag and own testId reach the
    // button, which the title-and-callback overloads cannot set.
    EmptyStateLayout(
        lead = EmptyLead.Icon(icon),
        copy = EmptyCopy(title = title, message = message),
        testId = testId,
        modifier = modifier,
        action = action,
    )
}

/** Empty state with any [EmptyLead]; the action shows only when both
 *  [actionTitle] and [onAction] are given. */
@Composable
fun EmptyState(
    lead: EmptyLead,
    title: String,
    testId: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
    actionIcon: IconName? = null,
) {
    // takeIf turns the title into null when onAction is missing, so a title alone shows no button;
    // for example, actionTitle "Add" with onAction null gives a null action. The !! cannot fail
    // because takeIf has already checked onAction.
    val action = actionTitle
        ?.takeIf { onAction != null }
        ?.let { EmptyAction(it, onAction!!, icon = actionIcon) }
    EmptyStateLayout(lead = lead, copy = EmptyCopy(title, message), testId = testId, modifier = modifier, action = action)
}

@Composable
private fun EmptyStateLayout(
    lead: EmptyLead,
    copy: EmptyCopy,
    testId: String,
    modifier: Modifier,
    action: EmptyAction?,
) {
    // The test tag sits on the outer column, and the button's fallback tag is built from the same
    // testId.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Spacing.step5)
            .testTag(testId),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmptyLeadMark(lead)
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LifeOSText(
                text = copy.title,
                style = TextStyle.Title,
                color = Palette.ink,
                textAlign = TextAlign.Center,
            )
            // A null message leaves out the second text entirely; spacedBy only adds gaps between
            // children, so no empty gap is left under the title.
            if (copy.message != null) {
                LifeOSText(
                    text = copy.message,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }
        if (action != null) {
            // The button stretches only on non-regular widths, and only when
            // the action asks for it.
            val wide = action.phoneWide && !LocalWindowWidthClass.current.isRegular
            // If the action has no testId, the tag is derived, so testId "inbox-empty" gives the
            // button "inbox-empty-action".
            LifeOSButton(
                title = action.title,
                testId = action.testId ?: "$testId-action",
                onClick = action.onClick,
                kind = action.kind,
                icon = action.icon,
                fullWidth = wide,
            )
        }
    }
}

@Composable
private fun EmptyLeadMark(lead: EmptyLead) {
    // Each lead kind maps to one mark. Agent is matched by value rather than type and always shows
    // the LifeOS avatar, at the same Xxl size as a custom Avatar lead.
    when (lead) {
        is EmptyLead.Icon -> Box(
            modifier = Modifier
                .size(LayoutMetrics.emptyStateBadge)
                .elevation(Elevation.raised, shape = RoundedCornerShape(Radius.xl4), fill = Palette.surface),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(
                name = lead.icon,
                size = LayoutMetrics.emptyStateIcon,
                tint = Palette.inkSecondary,
            )
        }
        EmptyLead.Agent -> AvatarStamp(AvatarContent.Lifeos, size = AvatarSize.Xxl)
        is EmptyLead.Avatar -> AvatarStamp(lead.content, size = AvatarSize.Xxl)
    }
}

/** Shared loading state: a centred spinner above a label. */
@Composable
fun LoadingState(label: String, modifier: Modifier = Modifier) {
    // fillMaxSize, unlike the empty state's fillMaxWidth, lets the vertical centring place the
    // spinner and label in the middle of the whole parent.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spinner()
        LifeOSText(text = label, style = TextStyle.Label, color = Palette.inkMuted)
    }
}
