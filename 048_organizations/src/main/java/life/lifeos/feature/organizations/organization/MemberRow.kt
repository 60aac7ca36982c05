/*
 * Renders one organization member as a list row built from the member and the viewer. The caller
 * decides whether the row is manageable. When it is, a tap calls the viewer's open callback with
 * this member and a chevron is shown. Otherwise no click handler or trailing mark is given.
 * memberLine supplies the subtitle from the member's role and optional position.
 */
package life.lifeos.feature.organizations.organization

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.rules.OrganizationMember
import life.lifeos.feature.organizations.support.roleTitle

@Composable
internal fun MemberRow(
    member: OrganizationMember,
    viewer: MembersViewer,
    manageable: Boolean,
) {
    // The viewer's own row gets the localized "you" text with the display name filled in, while
    // every other row shows the plain display name.
    val title =
        if (member.userId == viewer.currentUserId) {
            text(StringKeys.nativeOrganizationsMemberYou, mapOf("name" to member.displayName))
        } else {
            member.displayName
        }
    ListRow(
        title = title,
        testId = "settings-member-${member.userId}",
        onClick = if (manageable) {
            { viewer.open(member) }
        } else {
            null
        },
        sub = memberLine(member),
        leading =
            RowLeading.Avatar(
                AvatarContent.Initials(member.displayName, member.userId),
            ),
        trailing =
            if (manageable) {
                RowTrailing.Chevron
            } else {
                RowTrailing.None
            },
    )
}

@Composable
internal fun memberLine(member: OrganizationMember): String {
    val role = roleTitle(member.role)
    val position = member.position
    // A null, empty or whitespace-only position leaves the subtitle as just the role title;
    // otherwise both go into the combined role-and-position string.
    if (position.isNullOrBlank()) {
        return role
    }
    return text(
        StringKeys.nativeOrganizationsRolePosition,
        mapOf("role" to role, "position" to position),
    )
}
