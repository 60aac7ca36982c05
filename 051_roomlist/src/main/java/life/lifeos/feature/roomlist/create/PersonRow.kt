/*
 * Renders one PersonChoice as a pressable contact row with its avatar, shown name and a handle
 * caption. The avatarContent extension below builds the avatar from the person's id, shown name
 * and avatar revision, so a new revision gives new avatar content.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ContactRow
import life.lifeos.core.designsystem.ContactRowContent
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.sync.PersonChoice

/**
 * One DM / group candidate: avatar + shown name + handle line.
 */
@Composable
internal fun PersonRow(person: PersonChoice, enabled: Boolean, onClick: () -> Unit) {
    val localizer = LocalLocalizer.current
    // The handle caption is built by the current localizer, not shown raw.
    val caption = localizer.handleLine(person.handle)
    // Every row gets the same test id, "person-row"; the enabled flag is passed on to the row.
    PressableRow(onClick = onClick, testId = "person-row", enabled = enabled) {
        ContactRow(
            content = ContactRowContent(
                avatar = person.avatarContent,
                name = person.shownName,
                nick = caption,
            ),
        )
    }
}

/** Avatar content for a person row. */
internal val PersonChoice.avatarContent: AvatarContent
    get() = PersonAvatar.content(id, shownName, avatarRevision)
