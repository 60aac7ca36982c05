/*
 * Shows one skill from the catalog store: its details, the edit and remove actions the catalog
 * allows, and a button to ask about it. SkillScreen collects store state, starts loading through
 * store.show(), and owns the editing and removing flags that the action rows flip through
 * SkillScreenActions. SkillContent picks a loading, failure or ready view from the store phase,
 * and SkillActions and SkillAsk read the mutation and question states to disable their rows or
 * mark the button busy. A remove result for this skill id sends the navigator back.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.NativeChatCommandResultSkillsRemove
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.skills.rules.SkillOwnership

@Composable
fun SkillScreen(
    skillId: String,
    store: SkillsCatalogStore,
) {
    val state by store.state.collectAsStateWithLifecycle()
    // Remembered without a key, so one SkillQuestion outlives changes of skillId; SkillAsk filters
    // its state by skill id instead.
    val ask = remember { SkillQuestion(store.services) }
    // Both flags are keyed by skillId, so showing another skill resets them to false.
    var editing by remember(skillId) { mutableStateOf(false) }
    var removing by remember(skillId) { mutableStateOf(false) }
    val mutationState by store.mutations.state.collectAsStateWithLifecycle()

    // Leave the screen once this skill has been removed.
    LaunchedEffect(mutationState.result) {
        // The effect reruns for each new result; any other result type, or a removal of a
        // different skill, leaves the screen in place.
        val removed = mutationState.result as? NativeChatCommandResultSkillsRemove
        if (removed?.skillId == skillId) {
            store.services.navigator?.back()
        }
    }
    // Keyed on the store, so show() runs once per store instance rather than on every
    // recomposition.
    LaunchedEffect(store) { store.show() }

    // On regular widths control falls through, so the editor and the screen are composed together;
    // the editor's callback clears the flag.
    if (editing) {
        val spec = store.editor(skillId)
        SkillEditor(spec) { editing = false }
        // On compact widths the editor replaces the screen.
        if (!LocalWindowWidthClass.current.isRegular) return
    }

    // Everything in the header and content below reads LocalOnSurface as true.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(Modifier.fillMaxSize().background(Palette.surface)) {
            ScreenHeader(
                title = state.skill(skillId)?.name ?: text(StringKeys.messengerSkillsScreenSkill),
                subtitle = text(StringKeys.messengerSkillsScreenSkill),
            )
            // weight(1f) gives the scrolling column only the height left under the header, which
            // verticalScroll needs to be bounded.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .formListColumn()
                    .padding(bottom = Spacing.step4),
            ) {
                SkillContent(
                    skillId,
                    store,
                    ask,
                    SkillScreenActions(
                        edit = { editing = true },
                        remove = { removing = true },
                    ),
                )
            }
        }
    }
    // If the skill is no longer in state, nothing is composed here even while removing is still
    // true.
    if (removing) {
        state.skill(skillId)?.let { skill ->
            SkillRemoval(skill, store.mutations) { removing = false }
        }
    }
}

@Composable
private fun SkillContent(
    skillId: String,
    store: SkillsCatalogStore,
    ask: SkillQuestion,
    actions: SkillScreenActions,
) {
    val state by store.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // The reload runs in this composition's scope, so it is cancelled if SkillContent leaves
    // composition.
    val retry: () -> Unit = { scope.launch { store.reload() } }
    val retryTitle = text(StringKeys.commonRetry)

    when (val phase = state.phase) {
        SkillsCatalogStore.Phase.Loading ->
            LoadingState(text(StringKeys.messengerSkillsCatalogLoading))
        is SkillsCatalogStore.Phase.Failed -> {
            // Connection failures get the offline notice; any other error shows its localized
            // message, and both offer the same retry.
            if (phase.error.isConnectionFailure()) {
                OfflineNotice(testId = "skill-screen-offline", retry = retry)
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = localizer.message(phase.error),
                    testId = "skill-screen-retry",
                    actionTitle = retryTitle,
                    onAction = retry,
                )
            }
        }
        SkillsCatalogStore.Phase.Ready -> {
            val catalog = state.catalog
            val skill = state.skill(skillId)
            // A ready phase can still lack the catalog or this skill; the return skips the banner,
            // notice and all sections below.
            if (catalog == null || skill == null) {
                EmptyState(
                    icon = IconName.SKILLS,
                    title = localizer.failureText("native_skill_not_found"),
                    testId = "skill-screen-retry",
                    actionTitle = retryTitle,
                    onAction = retry,
                )
                return
            }

            // The call order here is the vertical order of the sections.
            ToggleFailureBanner(state.toggleFailure)
            SkillMutationNotice(store.mutations)
            SkillDetails(skill, catalog, store)
            SkillActions(skill, store, actions)
            SkillAsk(skill, ask)
        }
    }
}

@Composable
private fun SkillActions(
    skill: NativeSkillItem,
    store: SkillsCatalogStore,
    actions: SkillScreenActions,
) {
    val mutationState by store.mutations.state.collectAsStateWithLifecycle()
    val catalog by store.state.collectAsStateWithLifecycle()
    // A null catalog or null byteActions makes the let yield null, which is not true, so the card
    // is hidden. With update false, remove true and a skill that SkillOwnership rejects, the card
    // still shows but with no rows.
    val visible = catalog.catalog?.byteActions?.let { it.update || it.remove } == true
    if (!visible) return

    CardGroup(title = text(StringKeys.messengerSkillsScreenActions)) {
        if (catalog.catalog?.byteActions?.update == true) {
            // Both rows are disabled while the mutation state is locked, so a second edit or
            // removal cannot start mid-mutation.
            ListRow(
                title = text(StringKeys.messengerSkillsScreenEdit),
                testId = "skill-edit-open",
                onClick = actions.edit,
                leading = RowLeading.Icon(IconName.PENCIL),
                trailing = RowTrailing.Chevron,
                enabled = !mutationState.locked,
            )
        }
        // Removal needs the catalog flag and ownership of the skill, while editing needs only the
        // update flag.
        if (catalog.catalog?.byteActions?.remove == true && SkillOwnership.writable(skill)) {
            ListRow(
                title = text(StringKeys.messengerSkillsScreenRemove),
                testId = "skill-remove-open",
                onClick = actions.remove,
                leading = RowLeading.Icon(IconName.TRASH),
                tone = RowTone.Danger,
                enabled = !mutationState.locked,
            )
        }
    }
}

@Composable
private fun SkillAsk(skill: NativeSkillItem, ask: SkillQuestion) {
    val askState by ask.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    Column(
        Modifier.padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Busy only when the pending question is for this skill; enabled is fixed to true.
        LifeOSButton(
            title = text(StringKeys.messengerSkillsScreenAsk),
            testId = "skill-screen-ask",
            onClick = { scope.launch { ask.ask(skill) } },
            busy = askState.pendingSkillId == skill.id,
            enabled = true,
            fullWidth = true,
        )
        // A failure left over from asking about another skill is not shown here.
        askState.failure?.takeIf { it.skillId == skill.id }?.let { failure ->
            InlineStatus(
                text = failure.message,
                modifier = Modifier.testTag("skill-screen-ask-error"),
                tone = InlineStatusTone.Error,
            )
        }
    }
}
