/*
 * Renders the room info page for rooms that are not groups, and hands group rooms to
 * GroupInfoScreen. RoomInfoScreen builds two lists of InfoLink rows from RoomAccess, then lays
 * them out in a scrolling column inside a pull-to-refresh box. The column holds a header card, a
 * purpose sentence, an about card with the links plus a materials row, an optional settings card
 * and the exit section. Every InfoLink row is drawn through link, which opens its section on the
 * model; the materials row opens RoomMaterialsRoute instead.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowChevron
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.roomKind
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomMaterialsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

@Composable
fun RoomInfoScreen(model: RoomDetailsModel, access: RoomAccess) {
    // Group rooms return early, so everything below runs only when isGroup is false.
    if (access.isGroup) {
        GroupInfoScreen(model, access)
        return
    }
    val strings = LocalLocalizer.current
    // A null or empty description falls back to the localized no-description text, so the
    // description row always gets a subtitle.
    val description = access.room.description?.takeIf { it.isNotEmpty() }
        ?: text(StringKeys.conversationRoomInfoNoDescription)
    // The first entry is never null, so the list holds one or two links: the agent settings row
    // for agent rooms, otherwise the participants row. listOfNotNull drops the description row
    // when showsDescription is false.
    val about = listOfNotNull(
        if (access.purpose == RoomAccess.Purpose.Agent) {
            InfoLink(
                IconName.AGENT,
                text(StringKeys.conversationAgentSettingsTitle),
                RoomDetailsSection.Agent,
                "room-info-row-agent",
            )
        } else {
            InfoLink(
                IconName.GROUP,
                strings.audience(access),
                RoomDetailsSection.Participants,
                "room-info-row-participants",
            )
        },
        InfoLink(
            IconName.FILE_TEXT,
            text(StringKeys.conversationRoomInfoDescription),
            RoomDetailsSection.Description,
            "room-info-row-description",
            description,
        ).takeIf { access.showsDescription },
    )
    // All three rows open the same Settings section and differ only in icon, title and test id.
    val masterSettings = listOf(
        InfoLink(
            IconName.PENCIL,
            text(StringKeys.nativeRoomDetailsRoomRename),
            RoomDetailsSection.Settings,
            "room-info-row-rename",
        ),
        InfoLink(
            IconName.IMAGE,
            text(StringKeys.nativeRoomDetailsRoomIcon),
            RoomDetailsSection.Settings,
            "room-info-row-icon",
        ),
        InfoLink(
            IconName.SETTINGS,
            text(StringKeys.conversationRoomInfoSettings),
            RoomDetailsSection.Settings,
            "room-info-row-settings",
        ),
    )
    val materialsLabel = text(StringKeys.conversationRoomInfoMaterials)
    // A pull-to-refresh gesture calls the timeline's refresh through a method reference; the rest
    // of the page is only recomposed from the model.
    RefreshableBox(onRefresh = model.timeline::refresh, modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).formColumn()
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        ) {
            RoomHeaderCard(access)
            LifeOSText(strings.purposeSentence(access), style = TextStyle.BodyL, modifier = Modifier.padding(horizontal = Spacing.step1), color = Palette.inkMuted)
            if (!access.isGroup) {
                SectionCard {
                    about.forEach { link(model, it) }
                    // The materials row navigates through the model's services to a route keyed by
                    // roomId, rather than through model.open like the InfoLink rows.
                    MenuRow(
                        materialsLabel,
                        "room-info-row-materials",
                        { model.services.open(RoomMaterialsRoute(model.roomId)) },
                        icon = IconName.FOLDER,
                    ) {
                        Chevron()
                    }
                }
            }
            // The rename, icon and settings rows appear only for users who can manage settings.
            if (access.canManageSettings) {
                SectionCard {
                    masterSettings.forEach { link(model, it) }
                }
            }
            // The exit section is drawn last and on every non-group room, whatever the access
            // flags.
            RoomExitSection(model, access)
        }
    }
}

@Composable
private fun link(model: RoomDetailsModel, link: InfoLink) {
    MenuRow(
        title = link.title,
        testId = link.testId,
        onClick = { model.open(link.section) },
        icon = link.icon,
        subtitle = link.hint,
    ) {
        Chevron()
    }
}

@Composable
fun Chevron() {
    RowChevron()
}

@Composable
fun RoomHeaderCard(access: RoomAccess) {
    val strings = LocalLocalizer.current
    SectionCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step5)
                // Header is read as a single accessibility node.
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AvatarStamp(access.room.avatarContent, size = AvatarSize.Hero, modifier = Modifier.padding(bottom = Spacing.step2))
            // The title is marked as a heading so screen readers can jump to it within the merged
            // header node.
            LifeOSText(access.room.title, style = TextStyle.Display, modifier = Modifier.semantics { heading() }, textAlign = TextAlign.Center)
            LifeOSText(strings.roomKind(access.room), style = TextStyle.BodyL, color = Palette.inkMuted)
            // membersLine can return null, and then no members line is drawn.
            strings.membersLine(access)?.let { LifeOSText(it, style = TextStyle.BodyL, color = Palette.inkMuted) }
        }
    }
}
