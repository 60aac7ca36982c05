/*
 * Renders the detail view of one native skill: its description, a card with an enabled switch and
 * facts for category, provenance and catalog revision, and a note when toggling is unavailable.
 * Whether the switch can be used comes from the store's catalog state and its mutation state, both
 * collected with lifecycle awareness. A tap launches store.toggle in a coroutine scoped to the
 * composition. The note and failure banner render only when there is something to show.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.FailureDetail
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.skills.rules.SkillCatalogView

@Composable
fun SkillDetails(
    skill: NativeSkillItem,
    catalog: NativeSkillCatalog,
    store: SkillsCatalogStore,
) {
    // The toggle coroutine runs in this scope, so it is cancelled if SkillDetails leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Collecting both flows makes the view recompose when togglingId or the mutation lock changes,
    // which recomputes canToggle.
    val catalogState by store.state.collectAsStateWithLifecycle()
    val mutationState by store.mutations.state.collectAsStateWithLifecycle()
    // Toggling is allowed only when the catalog supports it and no toggle or mutation is in flight.
    val canToggle = catalog.toggle.available &&
        catalogState.togglingId == null &&
        !mutationState.locked
    // The full revision is resolved here so the accessibility state description carries it, while
    // the visible row shows only the shortened form.
    val revisionDescription = text(
        StringKeys.messengerSkillsCatalogVersion,
        mapOf("revision" to catalog.revision),
    )

    Column {
        // An empty description skips the paragraph instead of leaving a blank row.
        if (skill.description.isNotEmpty()) {
            ListParagraph(skill.description)
        }
        CardGroup(title = text(StringKeys.messengerSkillsScreenSkill)) {
            // The row has no click handler, so only the trailing switch reacts to input.
            ListRow(
                title = text(StringKeys.messengerSkillsScreenEnabled),
                testId = "skill-screen-enabled",
                onClick = null,
                leading = RowLeading.Icon(icon = IconName.CHECK),
                trailing = RowTrailing.Custom {
                    SkillSwitch(
                        skill = skill,
                        testId = "skill-screen-switch",
                        toggle = if (canToggle) {

                            { scope.launch { store.toggle(skill.id) } }
                        } else {
                            // Passing null rather than a no-op lambda is how the switch learns
                            // that toggling is currently blocked.
                            null
                        },
                    )
                },
            )
            // A missing category falls back to the localized uncategorized label, so this row
            // always shows a value.
            SkillFact(
                icon = IconName.LAYOUT_GRID,
                title = text(StringKeys.messengerSkillsScreenCategory),
                value = skill.category ?: text(StringKeys.messengerSkillsCategoryUncategorized),
            )
            val provenance = skill.provenance.label
            SkillFact(
                icon = IconName.INFO,
                title = text(StringKeys.messengerSkillsScreenProvenance),
                value = text(provenance.key, provenance.arguments),
            )
            // For example, a long revision string is shown shortened by
            // SkillCatalogView.shortRevision, while screen readers get the full text.
            SkillFact(
                icon = IconName.CODE,
                title = text(StringKeys.messengerSkillsCatalogVersionLabel),
                value = SkillCatalogView.shortRevision(catalog.revision),
                modifier = Modifier.semantics { stateDescription = revisionDescription },
            )
        }
        // Rendered below the card so the reason sits outside the grouped facts.
        ToggleUnavailableNote(catalog)
    }
}

@Composable
fun ToggleUnavailableNote(catalog: NativeSkillCatalog) {
    val reason = catalog.toggle.reason
    // The note appears only when toggling is unavailable and a reason is given; if either
    // condition fails, nothing is drawn.
    if (catalog.toggle.available || reason == null) return
    val localizer = LocalLocalizer.current
    InfoNote(
        localizer.failureText(
            "native_skill_action",
            mapOf("reason" to FailureDetail.String(reason)),
        ),
    )
}

@Composable
fun ToggleFailureBanner(failure: String?) {
    // A null failure renders nothing, so callers can pass their error state directly.
    failure?.let { message ->
        Banner(
            text = message,
            testId = "skills-toggle-error",
            tone = BannerTone.Error,
        )
    }
}

@Composable
private fun SkillFact(
    icon: IconName,
    title: String,
    value: String?,
    modifier: Modifier = Modifier,
) {
    // For IconName.LAYOUT_GRID the test id becomes "skill-screen-fact-layout_grid", and a null
    // value yields no trailing content.
    ListRow(
        title = title,
        testId = "skill-screen-fact-${icon.name.lowercase()}",
        onClick = null,
        modifier = modifier,
        leading = RowLeading.Icon(icon),
        trailing = if (value != null) RowTrailing.Value(value) else RowTrailing.None,
    )
}
