/*
 * Renders the group info block from top to bottom: a header, the description, then one card of
 * menu rows, each built by a single private row helper. Row callbacks come from a GroupInfoCalls
 * holder, but Settings has its own parameter that defaults to null, so callers that leave it out
 * get no Settings row. Every element carries a fixed test tag.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * **Group info**: description block + the shared settings group — Participants (link) ·
 * Materials (link) · Add member / Add group agent (actions, shown only when set) · Settings (optional, link).
 */
@Composable
internal fun GroupInfoSection(
    calls: GroupInfoCalls,
    description: String,
    onSettings: (() -> Unit)? = null,
) {
    // The header and the description sit outside the card, so only the menu rows are grouped
    // inside it.
    SectionHeader(StringKeys.nativeRoomDetailsAboutGroup.text(), Modifier.testTag("room-info-about"))
    // The description is shown as given, with Spacing.step4 at the sides, step2 above and step3
    // below.
    LifeOSText(
        description,
        TextStyle.Body,
        Modifier.padding(Spacing.step4, Spacing.step2, Spacing.step4, Spacing.step3)
            .testTag("room-info-description"),
    )
    // The card sets no bottom padding, so any gap below it has to come from the surrounding
    // layout.
    SectionCard(Modifier.padding(start = Spacing.step4, top = Spacing.step4, end = Spacing.step4)) {
        // Participants and Materials are drawn unconditionally and are marked as links, so they
        // show a chevron.
        GroupInfoRow(
            IconName.GROUP,
            StringKeys.conversationRoomScreensMembers.text(),
            "room-info-row-participants",
            calls.onParticipants,
            link = true,
        )
        GroupInfoRow(
            IconName.FOLDER,
            StringKeys.conversationRoomInfoMaterials.text(),
            "room-info-row-materials",
            calls.onMaterials,
            link = true,
        )
        // let draws the row only when the callback is non-null; add rows pass link = false, so
        // they show no chevron. With both add callbacks and onSettings null, the card holds just
        // two rows.
        calls.onAddMember?.let { add ->
            GroupInfoRow(
                IconName.USER_PLUS,
                StringKeys.conversationRoomScreensAddMember.text(),
                "room-info-add-member",
                add,
                link = false,
            )
        }
        calls.onAddAgent?.let { add ->
            GroupInfoRow(
                IconName.AGENT_PLUS,
                StringKeys.agentsPublicationAdd.text(),
                "room-info-add-agent",
                add,
                link = false,
            )
        }
        // Settings comes last and is a link row, unlike the two add rows before it.
        onSettings?.let { open ->
            GroupInfoRow(
                IconName.SETTINGS,
                StringKeys.conversationRoomScreensSettings.text(),
                "room-info-row-settings",
                open,
                link = true,
            )
        }
    }
}

/**
 * Shared row builder: link = true gives a Chevron trailing mark and false gives None. The title
 * arrives as an already resolved string, not a key.
 */
@Composable
private fun GroupInfoRow(
    icon: IconName,
    title: String,
    testId: String,
    onClick: () -> Unit,
    link: Boolean,
) = MenuItem(
    text = MenuItemText(title),
    testId = testId,
    onClick = onClick,
    icon = icon,
    trailing = if (link) MenuItemTrailing.Chevron else MenuItemTrailing.None,
)
