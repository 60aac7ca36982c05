/*
 * Renders the rows of a capabilities screen: one row per connector and a shelf of external agents.
 * CapabilityRow builds a ListRow from a catalog entry. Its subtitle is the first line of the
 * connector's localized description, its leading icon is the connector's glyph, and its trailing
 * comes from the private trailing function unless the row is marked soon. AgentShelfGroup puts one
 * chevron row per agent section inside a card group and sends taps to the model. Test tags are
 * built from serviceId, so each row, mark and connect button can be found by service.
 */
package life.lifeos.feature.capabilities

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.ConnectorAgentSection
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.strings.StringKeys

/** One connector row. The trailing reflects the connector's reported state; a [soon] row shows
 * a coming-soon label instead. */
@Composable
fun CapabilityRow(
    entry: ConnectorCatalogEntry,
    name: String,
    soon: Boolean,
    onOpen: () -> Unit,
) {
    // The subtitle is null when ConnectorMarks.about returns null, because the safe-call let is
    // skipped and tagline never runs.
    ListRow(
        title = name,
        testId = "capabilities-row-${entry.serviceId}",
        onClick = onOpen,
        sub = ConnectorMarks.about(LocalLocalizer.current, entry.serviceId)
            ?.let(ConnectorMarks::tagline),
        leading = RowLeading.Custom {
            LifeOSIcon(
                name = ConnectorMarks.glyph(entry.serviceId),
                modifier = Modifier.testTag("capabilities-mark-${entry.serviceId}"),
                size = Metrics.iconSize,
                tint = Palette.inkSecondary,
            )
        },
        trailing = when {
            // Soon wins over state: a Connected entry marked soon still shows only the coming-soon
            // label.
            soon -> RowTrailing.Value(text(StringKeys.nativeCapabilitiesSoon))
            else -> trailing(entry, onOpen)
        },
    )
}

/** Trailing content for a connector row, derived from its reported state. */
@Composable
private fun trailing(entry: ConnectorCatalogEntry, onOpen: () -> Unit): RowTrailing =
    when (entry.state) {
        // Connected and NeedsAttention share the accent styling, so both stand out from the plain
        // unavailable label.
        ConnectorState.Connected ->
            RowTrailing.Value(text(StringKeys.conversationArtifactsConnectorStateConnected), accent = true)
        // A connector that needs attention offers a reconnect label.
        ConnectorState.NeedsAttention ->
            RowTrailing.Value(text(StringKeys.conversationArtifactsConnectorReconnect), accent = true)
        // Only a NotConnected entry that is offered gets a button. Its onClick is the same onOpen
        // as the row tap, so pressing the button and tapping the row do the same thing.
        ConnectorState.NotConnected ->
            if (entry.offered) {
                RowTrailing.Button(
                    text(StringKeys.conversationArtifactsConnectorConnect),
                    testId = "capabilities-connect-${entry.serviceId}",
                    onClick = onOpen,
                )
            } else {
                // A connector that is not offered reads exactly like Unknown or Unavailable.
                RowTrailing.Value(text(StringKeys.nativeCapabilitiesUnavailable))
            }
        is ConnectorState.Unknown, ConnectorState.Unavailable ->
            RowTrailing.Value(text(StringKeys.nativeCapabilitiesUnavailable))
    }

/**
 * The external-agent shelf; renders nothing when there are no agent sections.
 */
@Composable
fun AgentShelfGroup(
    sections: List<ConnectorAgentSection>,
    model: CapabilitiesModel,
) {
    // Returning early skips the CardGroup, so no empty shelf title is drawn.
    if (sections.isEmpty()) return
    CardGroup(
        title = text(StringKeys.nativeAgentIntegrationsCatalogExternalShelf),
        modifier = Modifier.testTag("capabilities-group-agents"),
    ) {
        // The title is looked up by serviceId, but a tap passes the whole section to openAgent.
        sections.forEach { section ->
            ListRow(
                title = model.agentName(section.serviceId),
                testId = "capabilities-agent-${section.serviceId}",
                onClick = { model.openAgent(section) },
                sub = text(StringKeys.nativeAgentIntegrationsCatalogConnectHint),

                leading = RowLeading.Custom { AgentTileMark() },
                trailing = RowTrailing.Chevron,
            )
        }
    }
}

/** The leading mark of an external agent on the shelf. */
@Composable
fun AgentTileMark() {
    // Every agent on the shelf shows this same AGENT icon, unlike connectors, which get a
    // per-service glyph.
    LifeOSIcon(name = IconName.AGENT, size = Metrics.iconSize, tint = Palette.inkSecondary)
}

/** The one-line subtitle of a connector row: the first line of its description. */
fun ConnectorMarks.tagline(about: String): String = about.lineSequence().first()
