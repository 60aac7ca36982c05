/*
 * Renders the capabilities screen from a CapabilitiesModel.State, choosing by phase between
 * skeleton rows, an offline or retry notice, an empty state and the catalogue. The catalogue draws
 * the category chips, one card group per connector category, the agent shelf and, on the
 * unfiltered view, the creation group. User actions flow back into the model: chip taps call
 * choose, rows call open, creation targets call openCreation, and both retry paths launch reload.
 * The window width class is read once per catalogue and passed with each open call.
 */
package life.lifeos.feature.capabilities

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.WindowWidthClass
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.capabilities.rules.CapabilityChip

private const val SKELETON_ROWS = 4

/**
 * The "Capabilities" screen body: loading skeletons, the offline / retry
 * states, or the catalogue — category chips, the connector groups, the agent
 * shelf and the creation group.
 *
 * Whether the window is wider than Compact is read from
 * [LocalWindowWidthClass] and passed on when a connector or a creation target
 * is opened.
 */
@Composable
fun CapabilitiesContent(
    state: CapabilitiesModel.State,
    model: CapabilitiesModel,
) {
    // Retries launch reload in this composition-bound scope, so a reload still running is
    // cancelled if this content leaves the composition.
    val scope = rememberCoroutineScope()
    when (val phase = state.phase) {
        CapabilitiesModel.Phase.Loading ->
            RowSkeletons(text(StringKeys.nativeCapabilitiesLoading), rows = SKELETON_ROWS)
        is CapabilitiesModel.Phase.Failed ->
            if (phase.error.isConnectionFailure()) {
                OfflineNotice(testId = "capabilities-offline", retry = { scope.launch { model.reload() } })
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = LocalLocalizer.current.message(phase.error),
                    testId = "capabilities-retry",
                    actionTitle = text(StringKeys.commonRetry),
                    onAction = { scope.launch { model.reload() } },
                )
            }
        // This check uses the unfiltered state, so the screen counts as empty only when there are
        // neither entries nor agents at all; an empty filtered result is handled inside the
        // catalogue instead.
        CapabilitiesModel.Phase.Ready -> if (state.entries.isEmpty() && state.agents.isEmpty()) {
            EmptyState(
                icon = IconName.PLUG,
                title = text(StringKeys.nativeCapabilitiesEmpty),
                testId = "capabilities-empty",
            )
        } else {
            CapabilitiesCatalog(state, model)
        }
    }
}

@Composable
private fun CapabilitiesCatalog(state: CapabilitiesModel.State, model: CapabilitiesModel) {
    CapabilityChips(
        chips = model.chips,
        selected = state.chip,
        onChoose = model::choose,
    )

    val groups = model.groups()
    val agents = model.agentShelf()
    // Creation is only offered on the plain `All` chip with no search, so it
    // never crowds out a filtered view.
    val showsCreation = state.chip == CapabilityChip.All && state.query.isBlank()
    // Example: on the Connected chip with nothing connected, groups and agents are both empty and
    // showsCreation is false, so "nothing found" appears; on All with a blank query this is never
    // true.
    val nothingMatches = groups.isEmpty() && agents.isEmpty() && !showsCreation

    if (nothingMatches) {
        EmptyState(
            icon = IconName.SEARCH,
            title = text(StringKeys.messengerFiltersNothingFound),
            testId = "capabilities-nothing-found",
        )
        // The early return skips the groups, the agent shelf and the creation group, but the chips
        // above stay so the user can switch filter.
        return
    }

    // Every width class other than Compact counts as wide.
    val wide = LocalWindowWidthClass.current != WindowWidthClass.Compact

    groups.forEach { group ->
        CardGroup(
            title = text(ConnectorMarks.categoryTitleKey(group.category)),
            modifier = Modifier.testTag("capabilities-group-${group.category.raw}"),
        ) {
            // The soon flag marks only the whatsapp entry, and only while state.whatsAppSoon is
            // set; each row opens its own service id.
            group.entries.forEach { entry ->
                CapabilityRow(
                    entry = entry,
                    name = model.nameOf(entry.serviceId),
                    soon = state.whatsAppSoon && entry.serviceId == "whatsapp",
                    onOpen = { model.open(entry.serviceId, wide) },
                )
            }
        }
    }

    // The shelf is drawn even when agents is empty; AgentShelfGroup receives the list as is.
    AgentShelfGroup(sections = agents, model = model)

    if (showsCreation) {
        CreationGroup(open = { target -> model.openCreation(target, wide) })
    }
}

/** The category chips — a horizontally scrolling row of `Chip`s. */
@Composable
private fun CapabilityChips(
    chips: List<CapabilityChip>,
    selected: CapabilityChip,
    onChoose: (CapabilityChip) -> Unit,
) {
    // Selection haptic on every chip switch.
    HapticOnChange(Haptic.Selection, selected)
    // The horizontal padding sits outside the scroll, insetting the scrolling area, while the top
    // padding is applied inside it to the scrolled content.
    Row(
        modifier = Modifier
            .padding(horizontal = Spacing.step4)
            .horizontalScroll(rememberScrollState())
            .padding(top = Spacing.step4)
            .testTag("capabilities-chips"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        chips.forEach { chip ->
            Chip(
                title = text(chip.titleKey),
                selected = chip == selected,
                testId = "capabilities-chip-${chip.rawValue}",
                onClick = { onChoose(chip) },
            )
        }
    }
}

/**
 * Because this when is an expression, it must cover every CapabilityChip value, so adding a chip
 * requires adding its title key here.
 */
val CapabilityChip.titleKey: StringKey

    get() = when (this) {
        CapabilityChip.All -> StringKeys.nativeCapabilitiesChipAll
        CapabilityChip.Connected -> StringKeys.nativeCapabilitiesChipConnected
        CapabilityChip.Recommended -> StringKeys.nativeCapabilitiesChipRecommended
    }
