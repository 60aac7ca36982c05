package life.lifeos.feature.roomlist.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.designsystem.AvatarRow
import life.lifeos.core.designsystem.ContactRow
import life.lifeos.core.designsystem.ContactRowContent
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.shownName
import life.lifeos.core.sync.directPartnerId
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.list.RoomRow
import life.lifeos.feature.roomlist.list.RowFlags

/** A contact search hit - name first, handle second; `onClick` handles the press. */
@Composable
fun ContactHit(
    contact: ContactSummary,
    enabled: Boolean,
    onClick: () -> Unit,
) = PressableRow(onClick = onClick, testId = "search-contact-hit", enabled = enabled) {
    // The handle gets one leading "@": "alice" and "@alice" both show "@alice", and a null handle
    // stays null.
    ContactRow(
        ContactRowContent(
            avatar = contact.avatarContent,
            name = contact.shownName,
            nick = contact.handle?.let { "@${it.removePrefix("@")}" },
        ),
    )
}

/**
 * A room search hit - the full room row (presence, pin / mute, avatar) from the Catalog when the
 * room is there. A Catalog-absent hit renders a title-only stub and triggers
 * [SearchModel.absentFromCatalog].
 */
@Composable
fun RoomHit(
    info: RoomInfo,
    host: RegisterHost,
) {
    // Collected as state, so a Catalog update recomposes this hit and a stub becomes the full row
    // once its room arrives.
    val rooms by host.model.context.catalog.rooms
        .collectAsStateWithLifecycle()
    val people by host.model.context.presence.people
        .collectAsStateWithLifecycle()
    val entry = rooms.firstOrNull { it.id == info.id }
    PressableRow(onClick = { host.model.open(info.id) }, testId = "search-room-hit") {
        if (entry != null) {
            // Online is true only for a direct room whose partner shows as Online. Null pinned or
            // muted count as false.
            RoomRow(
                room = entry,
                flags =
                    RowFlags(
                        online = entry.directPartnerId?.let { people[it]?.state == PresenceState.Online } == true,
                        pinned = entry.pinned == true,
                        muted = entry.muted == true,
                    ),
                avatar = entry.info.avatarContent(rooms),
            )
        } else {
            // Not yet in Catalog: a title-only stub row.
            AvatarRow(avatar = info.avatarContent) {
                LifeOSText(
                    info.title,
                    style = TextStyle.Title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    if (entry == null) {
        // Keyed on the room id, so this fires once per id while the hit stays absent. If the room
        // reaches the Catalog, the effect leaves composition, and it fires again if the room drops
        // out later.
        LaunchedEffect(info.id) { host.model.search.absentFromCatalog(info.id) }
    }
}
