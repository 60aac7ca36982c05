/*
 * Renders the editor for an external agent's permission ceiling: a level per data scope, acting on
 * behalf, delegation and, when a composition local turns them on, group rights. HermesCeilingCard
 * feeds the link and the model's busy flag into CeilingEditor. CeilingEditor keeps a draft, holds
 * back edits that would take the agent out of groups until the user confirms, and saves through a
 * suspend callback. CeilingFields draws the controls without state of its own and passes each
 * change upward. The menu atoms turn option lists into rows that open dropdown menus.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.MutableState
import life.lifeos.core.contracts.ExternalAgentCeiling
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExternalAgentDelegation
import life.lifeos.core.contracts.ExternalAgentScope
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys

/**
 * Runs the save callback on the current draft value and stores the Boolean it returns in saved.
 */
private suspend fun saveCeiling(
  save: suspend (ExternalAgentCeiling) -> Boolean,
  draft: MutableState<ExternalAgentCeiling>,
  saved: MutableState<Boolean?>,
) {
  saved.value = save(draft.value)
}

@Composable
fun HermesCeilingCard(link: HermesLink, model: HermesModel) {
    // busy follows the model's state, which is collected only while the lifecycle is active.
    val state by model.state.collectAsStateWithLifecycle()
    // The model receives the link's ceiling revision, or 0 when the link has none, and its Boolean
    // result becomes the editor's saved flag.
    CeilingEditor(
        link = link,
        busy = state.busy,
        kind = HermesIntegrationKind.Hermes,
    ) { next -> model.ceiling(link.id, next, link.ceilingRevision?.toLong() ?: 0L) }
}

/**
 * Edits a draft of the link's ceiling and saves it in one step.
 */
@Composable
internal fun CeilingEditor(
    link: HermesLink,
    busy: Boolean,
    kind: HermesIntegrationKind,
    save: suspend (ExternalAgentCeiling) -> Boolean,
) {
    // The scope belongs to this composition, so a save still running when the editor leaves is
    // cancelled along with it.
    val scope = rememberCoroutineScope()
    // A link without a ceiling is edited starting from the closed ceiling, so an untouched draft
    // counts as unchanged.
    val current = link.ceiling ?: HermesCeilings.CLOSED
    // Keyed on current as well as the link: when a save brings back a new ceiling, the draft
    // resets to it.
    var draft by remember(link.id, current) { mutableStateOf(current) }
    // Only the link id resets saved, so the saved flag survives the new ceiling that a successful
    // save brings back.
    var saved by remember(link.id) { mutableStateOf(false) }
    // An edit that would take the agent out of the groups asks first; keeping cancels
    // before the draft is touched.
    var leaving by remember(link.id) { mutableStateOf<ExternalAgentCeiling?>(null) }

    // Save is enabled only while this is true, and the saved status shows only while it is false.
    val changed = !HermesCeilings.same(draft, current)
    // Any edit clears the saved status; an edit that leavesGroups flags for the saved ceiling, the
    // draft and the next value is parked in leaving instead of being applied.
    CeilingFields(draft, enabled = !busy, kind = kind, change = { next ->
        saved = false
        if (HermesCeilings.leavesGroups(current, draft, next)) leaving = next else draft = next
    })

    leaving?.let { next ->
        LeaveGroupsConfirm(
            agent = link.name,
            onSubmit = { draft = next; leaving = null },
            onCancel = { leaving = null },
        )
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // enabled depends only on changed, so with no difference from the saved ceiling there is
        // nothing to save.
        LifeOSButton(
            title = text(StringKeys.commonSave),
            onClick = { scope.launch { saved = save(draft) } },
            testId = "hermes-ceiling-save",
            kind = ButtonKind.Primary,
            busy = busy,
            enabled = changed,
            size = ButtonSize.Compact,
        )
        // If save returns true before the link's ceiling updates, changed is still true and the
        // status waits until the draft resets to the new ceiling.
        if (saved && !changed) {
            InlineStatus(
                text = text(StringKeys.nativeAgentIntegrationsCeilingSaved),
                modifier = Modifier.testTag("hermes-ceiling-saved"),
                tone = InlineStatusTone.Status,
            )
        }
    }
}

/**
 * The ceiling fields without a save of their own: the caller decides when the draft is
 * committed. With groups shown, every change keeps the group rights.
 */
@Composable
internal fun CeilingFields(
    draft: ExternalAgentCeiling,
    enabled: Boolean,
    kind: HermesIntegrationKind,
    change: (ExternalAgentCeiling) -> Unit,
) {
    // Whether group rights are shown and enforced comes from an enclosing provider rather than
    // from a parameter.
    val groups = LocalCeilingGroups.current
    // Every change passes through the groups rule when groups are shown.
    val onChange = { next: ExternalAgentCeiling ->
        change(if (groups) HermesCeilings.withGroupsKept(next) else next)
    }

    SectionCard(
        title = text(StringKeys.nativeAgentIntegrationsCeilingScopes),
        modifier = Modifier.testTag("hermes-link-ceiling"),
    ) {
        // Each row builds its new ceiling from the draft with only that scope's level replaced.
        HermesCeilings.scopes.forEach { area ->
            CeilingScopeRow(area, draft, enabled) { level -> onChange(HermesCeilings.withLevel(draft, area, level)) }
        }
    }

    SectionCard(title = text(StringKeys.nativeAgentIntegrationsCeilingOnBehalf)) {
        ListRow(
            title = text(StringKeys.nativeAgentIntegrationsCeilingOnBehalfSend),
            sub = text(StringKeys.nativeAgentIntegrationsCeilingOnBehalfHint),
            testId = "hermes-ceiling-on-behalf",
            onClick = null,
            enabled = enabled,
            trailing = RowTrailing.Switch(draft.actOnBehalf) {
                // The switch changes only actOnBehalf, and the result still passes through
                // onChange and so through the groups rule.
                onChange(draft.copy(actOnBehalf = it))
            },
        )
    }

    SectionCard {
        CeilingDelegation(draft, enabled) { onChange(draft.copy(delegation = it)) }
    }

    // The group-rights section appears only under the same flag that makes onChange keep group
    // rights.
    if (groups) GroupsRight(draft, enabled, onChange)

    // The note names the integration kind that was passed in, so the same fields serve more than
    // one kind of integration.
    InfoNote(
        text(StringKeys.nativeAgentIntegrationsCeilingNote, mapOf("kind" to text(IntegrationKinds.name(kind)))),
        modifier = Modifier.testTag("hermes-ceiling-note"),
    )
}

// MARK: - Atoms

/**
 * One row that opens a menu of [options]; the row shows the chosen option's title.
 */
@Composable
private fun <T> CeilingChoice(
    row: CeilingRow,
    options: List<CeilingOption<T>>,
    chosen: T,
    onChoose: (T) -> Unit,
) {
    // The open state belongs to each row and has no key, so it outlives changes to the draft.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        ListRow(
            title = row.title,
            sub = row.sub,
            testId = row.testId,
            onClick = if (row.enabled) ({ expanded = true }) else null,
            trailing = RowTrailing.Value(options.firstOrNull { it.id == chosen }?.title.orEmpty(), chevron = true),
        )
        ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
            options.forEach { option ->
                MenuItem(
                    text = MenuItemText(title = option.title, note = option.note),
                    testId = "${row.testId}-${option.testKey}",
                    onClick = { onChoose(option.id); expanded = false },
                    trailing = MenuItemTrailing.Check(option.id == chosen),
                )
            }
        }
    }
}

/** The level for one data scope, chosen from a menu; scopes without a title are skipped. */
@Composable
private fun CeilingScopeRow(
    area: ExternalAgentScope,
    draft: ExternalAgentCeiling,
    enabled: Boolean,
    onLevel: (CeilingLevel) -> Unit,
) {
    // Returning early from the composable means a scope without a title draws nothing at all.
    val title = HermesCeilings.title(area) ?: return
    // Test keys are the lowercased enum names, for example Write becomes write.
    val options = HermesCeilings.levels(area).map {
        CeilingOption(it, text(it.title), it.name.lowercase())
    }
    // Only the Telegram scope gets an explanatory subtitle.
    val sub = if (area == ExternalAgentScope.Telegram) text(StringKeys.nativeAgentIntegrationsCeilingTelegramHint) else null
    CeilingChoice(
        row = CeilingRow(
            title = text(title),
            sub = sub,
            testId = "hermes-ceiling-scope-${area.raw}",
            enabled = enabled,
        ),
        options = options,
        chosen = HermesCeilings.level(draft, area),
        onChoose = onLevel,
    )
}

/**
 * The delegation choice of the ceiling; a value outside the known delegations shows as absent.
 */
@Composable
private fun CeilingDelegation(
    draft: ExternalAgentCeiling,
    enabled: Boolean,
    onPick: (ExternalAgentDelegation) -> Unit,
) {
    // Each delegation's pair gives the title key first and the note key second; the selected
    // delegation's note also serves as the row subtitle.
    val options = HermesCeilings.delegations.map {
        CeilingOption(it, text(HermesCeilings.delegation(it).first), it.raw, text(HermesCeilings.delegation(it).second))
    }
    // A draft delegation that is not among the listed ones falls back to Absent for the subtitle
    // and the check mark.
    val selected = HermesCeilings.delegations.firstOrNull { it == draft.delegation } ?: ExternalAgentDelegation.Absent
    CeilingChoice(
        row = CeilingRow(
            title = text(StringKeys.nativeAgentIntegrationsCeilingDelegation),
            sub = text(HermesCeilings.delegation(selected).second),
            testId = "hermes-ceiling-delegation",
            enabled = enabled,
        ),
        options = options,
        chosen = selected,
        onChoose = onPick,
    )
}
