/*
 * Shows the membership list as a phase-driven section. It collects the model's phase in a
 * lifecycle-aware way and hands it to PhaseSection, which gets model.load as its retry action. The
 * section is configured with a plain title, a counted string and three skeleton rows, and renders
 * one MemberRow per member.
 */
package life.lifeos.feature.organizations.organization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.ListSection
import life.lifeos.feature.organizations.support.PhaseSection
import life.lifeos.feature.organizations.support.value

private const val MEMBER_SKELETONS = 3

@Composable
internal fun MembersSection(
    model: MembersModel,
    viewer: MembersViewer,
) {
    val phase by model.phase.collectAsStateWithLifecycle()
    // This is the whole current list, or empty when the phase holds no list. canManage receives it
    // alongside each row's member.
    val members = phase.value.orEmpty()
    PhaseSection(
        section =
            ListSection(
                testId = "settings-members",
                plain = text(StringKeys.administrationMembersTitle),
                counted = StringKeys.nativeOrganizationsMembers,
                skeletonRows = MEMBER_SKELETONS,
            ),
        phase = phase,
        retry = model::load,
    ) { member ->
        MemberRow(
            member = member,
            viewer = viewer,
            manageable = viewer.authority.canManage(member, members),
        )
    }
}
