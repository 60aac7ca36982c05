/*
 * Renders one conversation material as a list row that opens the file when tapped, with a subtitle
 * built from the file kind plus either author and day-month date, or size and clock time. When
 * `actions.overflow` is set, the trailing slot holds a "more" button whose dropdown offers
 * forwarding to a message and sharing. Every callback goes through the same `MaterialFileActions`
 * instance with this row's material. The file kind is worked out once and used for both the
 * leading icon and the subtitle label.
 */
package life.lifeos.feature.conversation.materials

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactFileKind
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys

/**
 * One material. The row opens the file (`ListRow.onClick`). `overflow` adds a trailing
 * "⋯" menu (forward to chat / share) as `RowTrailing.Custom`; otherwise the row shows the
 * standard chevron.
 */
@Composable
public fun MaterialRow(
    material: RoomMaterial,
    actions: MaterialFileActions,
    modifier: Modifier = Modifier,
) {
    // The kind comes from both the name and the MIME type, and is passed to `meta` so the icon and
    // the label always agree.
    val kind = ArtifactFileKind.of(material.name, material.mime)
    ListRow(
        title = material.name,
        testId = "materials-open",
        onClick = { actions.open(material) },
        modifier = modifier,
        sub = meta(material, kind),
        leading = RowLeading.Icon(kind.icon),
        trailing =
            if (actions.overflow) {
                RowTrailing.Custom {
                    MaterialActions(
                        material,
                        onMessage = { actions.message(material) },
                        onShare = { actions.share(material) },
                    )
                }
            } else {
                RowTrailing.Chevron
            },
    )
}

@Composable
public fun MaterialActions(
    material: RoomMaterial,
    onMessage: () -> Unit,
    onShare: () -> Unit,
) {
    // The open or closed state is local to this composable through `remember`, so each row's menu
    // opens independently and starts closed.
    var expanded by remember { mutableStateOf(false) }
    val shareTitle =
        text(
            StringKeys.conversationArtifactsCardShareLabel,
            mapOf("name" to material.name),
        )
    Box {
        IconButton(
            icon = IconName.MORE,
            label = text(StringKeys.conversationPersonCardMore),
            testId = "materials-actions",
            onClick = { expanded = true },
        )
        // Dismissing the menu by tapping outside only collapses it and triggers no callback.
        ActionMenu(expanded, onDismiss = { expanded = false }) {
            MenuItem(
                MenuItemText(text(StringKeys.nativeMaterialsToMessage)),
                "materials-to-message",
                {
                    // The menu collapses before the caller's action runs, so it is already closed
                    // whichever item was chosen.
                    expanded = false
                    onMessage()
                },
                icon = IconName.MESSAGES,
            )
            MenuItem(
                MenuItemText(shareTitle),
                "materials-share",
                {
                    // Same order as the message item: close first, then delegate.
                    expanded = false
                    onShare()
                },
                icon = IconName.SHARE,
            )
        }
    }
}

/** `kind · author · date` when both author and date are known, else `kind · size · time`. */
@Composable
private fun meta(material: RoomMaterial, kind: ArtifactFileKind): String {
    val localizer = LocalLocalizer.current
    val format = rememberTimeFormat()
    val author = material.authorName
    val date = ServerDate.parse(material.createdAt)
    // The author format needs both values, so a named author whose `createdAt` fails to parse
    // falls through to the size-and-time format.
    if (author != null && date != null) {
        return localizer.text(
            StringKeys.nativeMaterialsAuthorMeta,
            mapOf(
                "kind" to localizer.text(kind.labelKey),
                "author" to author,
                "date" to format.shortDayMonth(date),
            ),
        )
    }
    // The size caption is formatted from the raw byte count using the current localizer.
    val size = FileSizeFormat.caption(material.bytes, localizer)
    // The date is parsed again here; if parsing fails, the time slot is filled with an empty
    // string rather than leaving out the placeholder.
    val time = ServerDate.parse(material.createdAt)?.let { format.clock(it) } ?: ""
    return localizer.text(
        StringKeys.nativeMaterialsMeta,
        mapOf(
            "kind" to localizer.text(kind.labelKey),
            "size" to size,
            "time" to time,
        ),
    )
}
