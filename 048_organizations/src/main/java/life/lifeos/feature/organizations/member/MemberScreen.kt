/*
 * Renders the page for editing one organization member. MemberScreen gets a route-scoped
 * MemberModel, starts its load and passes it to MemberView, which draws everything from the
 * model's state flow. Position and role edits go back to the model through the editPosition and
 * choose callbacks. Save and removal run as coroutines on the composition's scope. The save button
 * is enabled only while a draft differs from the loaded member and no save is running, and removal
 * goes through a confirmation dialog driven by the confirmingRemoval flag.
 */
package life.lifeos.feature.organizations.member

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationMemberRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.rules.MemberDraft
import life.lifeos.feature.organizations.support.OrganizationForm
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PageSubmit
import life.lifeos.feature.organizations.support.PhaseContent
import life.lifeos.feature.organizations.support.roleTitle
import life.lifeos.feature.organizations.support.value

@Composable
fun MemberScreen(
    route: OrganizationMemberRoute,
    environment: OrganizationsEnvironment,
) {
    val model = rememberRouteModel(route, role = "organization-member") {
        MemberModel(route, environment)
    }
    // The effect is keyed on the model, so load runs when the screen enters composition and again
    // only if a different model instance arrives; plain recompositions do not reload.
    LaunchedEffect(model) { model.load() }
    MemberView(model)
}

@Composable
fun MemberView(model: MemberModel) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val state by model.state.collectAsStateWithLifecycle()
    // Click handlers are not suspend contexts, so save and remove are launched here; this scope is
    // cancelled when MemberView leaves composition.
    val scope = rememberCoroutineScope()
    // loaded stays null until the phase carries a value; until then the title falls back to the
    // generic members title and no subtitle is shown.
    val loaded = state.phase.value
    val save = ActionBarItem(
        title = text(StringKeys.commonSave),
        testId = "settings-member-save",
        onClick = { scope.launch { model.save() } },
    )
    OrganizationForm(
        head = PageHead(
            title = loaded?.member?.displayName
                ?: text(StringKeys.administrationMembersTitle),
            testId = "settings-member",
            subtitle = loaded?.member?.email,
        ),
        submit = PageSubmit(
            action = save,
            busy = state.saving,
            enabled = loaded != null && state.draft?.changes(loaded.member) == true && !state.saving,
        ),
    ) {
        PhaseContent(state.phase, "settings-member", model::load) { current ->
            val draft = state.draft
            // Both the loaded member and a draft are required; if either is missing, the not-found
            // empty state is shown instead of the form.
            if (current != null && draft != null) {
                PositionField(draft, state.saving, model::editPosition)
                // Only an owner sees the role picker; any other authority can only edit the
                // position or remove the member.
                if (current.authority.owner) {
                    RoleChoice(draft.role, current.authority.assignableRoles, model::choose)
                }
                CardGroup {
                    ListRow(
                        title = text(StringKeys.nativeOrganizationsMemberRemove),
                        testId = "settings-member-remove",
                        leading = RowLeading.Icon(IconName.TRASH),
                        tone = RowTone.Danger,
                        enabled = !state.saving,
                        onClick = { model.confirmRemoval(true) },
                    )
                }
                // The same failure text also drives the error haptic at the end of MemberView.
                state.failure?.let { failure ->
                    InlineStatus(
                        text = failure,
                        modifier = Modifier
                            .padding(Spacing.step4, Spacing.step2)
                            .testTag("settings-member-error"),
                        tone = InlineStatusTone.Error,
                    )
                }
                if (state.confirmingRemoval) {
                    RemoveMemberDialog(
                        name = current.member.displayName,
                        confirm = { scope.launch { model.remove() } },
                        cancel = { model.confirmRemoval(false) },
                    )
                }
            } else {
                EmptyState(
                    icon = IconName.GROUP,
                    title = text(StringKeys.errorsOrganizationNotFound),
                    testId = "settings-member-missing",
                )
            }
        }
    }
    // This sits outside PhaseContent, so a failure triggers the haptic whatever phase is showing.
    HapticWhenPresent(Haptic.Error, state.failure)
}

@Composable
private fun PositionField(
    draft: MemberDraft,
    saving: Boolean,
    edit: (String) -> Unit,
) {
    LabeledField(
        label = text(StringKeys.nativeOrganizationsMemberPosition),
        modifier = Modifier.padding(Spacing.step4, Spacing.step5, Spacing.step4, Spacing.step4),
        hint = text(StringKeys.nativeOrganizationsMemberPositionHint),
    ) {
        // The field shows draft.position and sends each keystroke to edit, so it displays whatever
        // the model writes back into the draft.
        LifeOSTextField(
            placeholder = text(StringKeys.nativeOrganizationsMemberPosition),
            text = draft.position,
            onTextChange = edit,
            testId = "settings-member-position",
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Done,
            ),
            enabled = !saving,
        )
    }
}

@Composable
private fun RoleChoice(
    selected: OrganizationRole,
    roles: List<OrganizationRole>,
    choose: (OrganizationRole) -> Unit,
) {
    CardGroup(title = text(StringKeys.nativeOrganizationsMemberRole)) {
        // Rows follow the order of assignableRoles, and the check marks the role equal to
        // selected; if selected is not in the list, no row is checked.
        roles.forEach { role ->
            ListRow(
                title = roleTitle(role),
                testId = "settings-member-role-${role.raw}",
                sub = role.hintKey()?.let { key -> text(key) },
                trailing = RowTrailing.Check(role == selected),
                onClick = { choose(role) },
            )
        }
    }
}

/**
 * Unknown roles map to null, so their rows have no subtitle.
 */
private fun OrganizationRole.hintKey(): StringKey? =
    when (this) {
        OrganizationRole.Owner -> StringKeys.nativeOrganizationsMemberOwnerHint
        OrganizationRole.Administrator -> StringKeys.nativeOrganizationsMemberAdministratorHint
        OrganizationRole.Member -> StringKeys.nativeOrganizationsMemberMemberHint
        is OrganizationRole.Unknown -> null
    }
