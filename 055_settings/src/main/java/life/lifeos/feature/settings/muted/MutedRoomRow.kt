/*
 * Renders one row of the muted-rooms settings list: the room's avatar, its title, an optional line
 * saying when the mute ends, and a compact text button that invokes turnOn. The mute end and its
 * wording are both worked out from status.now and status.format, so rows given the same
 * MutedRowState read against one captured instant. The button is disabled while status.locked is
 * true and shows busy while status.busy is true.
 */
package life.lifeos.feature.settings.muted

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.muteEndText
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.viewerState

/** One muted room: avatar, title, a quiet when-it-returns line, and a Turn on control. */
@Composable
internal fun MutedRoomRow(room: RoomEntry, status: MutedRowState, turnOn: () -> Unit) {
    val localizer = LocalLocalizer.current
    // A null end means no when-it-returns line is drawn under the title. The same now is reused to
    // phrase that line, so the computed end and its wording agree.
    val end = room.viewerState.muteEnd(status.now)
    // The spoken label carries the room title, so many identical visible Turn on buttons can still
    // be told apart by screen-reader users.
    val turnOnLabel = text(StringKeys.settingsMutedRoomsTurnOnLabel, mapOf("title" to room.title))
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.actionRowHeight)
            .padding(start = Spacing.step4, end = Spacing.step2)
            .testTag("settings-muted-room"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(room.info.avatarContent, size = AvatarSize.Xl)
        // weight(1f) gives the text column only the width left after the avatar and button, so a
        // long title ellipsizes on one line instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
            LifeOSText(room.title, TextStyle.LabelXl, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            end?.let {
                LifeOSText(localizer.muteEndText(it, status.now, status.format), TextStyle.Label, color = Palette.inkMuted)
            }
        }
        LifeOSButton(text(StringKeys.settingsMutedRoomsTurnOn), "settings-muted-room-unmute", turnOn, kind = ButtonKind.Text,
            size = ButtonSize.Compact, enabled = !status.locked, writes = true,
            modifier = Modifier.semantics { contentDescription = turnOnLabel }, busy = status.busy)
    }
}
