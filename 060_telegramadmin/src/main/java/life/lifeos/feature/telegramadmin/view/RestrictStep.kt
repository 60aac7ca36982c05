/*
 * Shows a screen for restricting one chat member. It holds an editable rights draft seeded from
 * the member and the group profile, renders it through RightsForm, and on save asks the members
 * model to apply the restriction, leaving only on success.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.RightsDraft
import life.lifeos.feature.telegramadmin.model.MembersModel

@Composable
internal fun RestrictStep(
    members: MembersModel,
    access: TelegramGroupAccess,
    member: TelegramChatMember,
    back: () -> Unit,
) {
    // The draft is keyed on member, so a different member rebuilds it from scratch, while edits
    // survive recomposition for the same member.
    val draft = remember(member) { mutableStateOf(RightsDraft.of(member, access.profile)) }
    // The busy flag handed to the form comes from this collected state.
    val membersState by members.state.collectAsStateWithLifecycle()
    val timeEnv = LocalAppServices.current.timeEnvironment
    val scope = rememberCoroutineScope()
    RightsFrame({ StepHeader(text(StringKeys.telegramRightsTitle), back) }) {
        RightsForm(
            draft = draft.value,
            look = RightsLook(text(StringKeys.telegramRightsMemberHeader), withTerm = true, busy = membersState.busy),
            change = { draft.value = it },
            save = {
                scope.launch {
                    // The term end is worked out from the clock at the moment of saving, not when
                    // the screen opened.
                    val ok = members.restrict(member, draft.value.rights, draft.value.until(timeEnv.now()))
                    // On failure the screen stays open with the draft unchanged.
                    if (ok) back()
                }
            },
        )
    }
}
