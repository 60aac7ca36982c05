/*
 * Renders the agent-variables artifact as a three-state Compose card driven by the model's phase
 * flow: a loading caption, a refusal message with an optional retry, or a panel listing variables.
 * The top-level card collects the phase and asks the model to load. Retry calls that same load
 * again. The ready panel passes the view's supported flag down to each row, so value replacement
 * is offered only when writes are supported. Every status surface, note and row carries a test tag
 * for UI tests.
 */
package life.lifeos.feature.agentvariablesartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactSurface
import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.AgentVariableView
import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/**
 * The artifact card for agent variables: loads on entry, then shows either the refusal
 * or the list of variables.
 */
@Composable
public fun AgentVariablesCard(model: AgentVariablesModel) {
    // Collection follows the lifecycle, so the card shows the latest phase once it becomes active
    // again rather than a value from while it was stopped.
    val phase by model.phase.collectAsStateWithLifecycle()
    // Keyed on the model, so load runs when the card enters composition and again if a different
    // model instance is passed, but not on ordinary recomposition.
    LaunchedEffect(model) { model.load() }

    // The delegated phase property can't be smart-cast, so it is bound to a local value before the
    // branches read its error or view.
    when (val current = phase) {
        AgentVariablesPhase.Loading ->
            ArtifactSurface(modifier = Modifier.testTag("agent-variables-status")) {
                LifeOSText(
                    text = text(StringKeys.commonLoading),
                    style = TextStyle.Body,
                    color = Palette.inkMuted,
                )
            }
        is AgentVariablesPhase.Refused -> RefusedCard(current.error, model)
        is AgentVariablesPhase.Ready -> VariablesPanel(current.view, model)
    }
}

@Composable
private fun RefusedCard(
    error: ApiError,
    model: AgentVariablesModel,
) {
    // The scope is remembered with this card's place in composition, and a click handler isn't a
    // coroutine, so the retry launches its load inside it.
    val scope = rememberCoroutineScope()
    ArtifactSurface(modifier = Modifier.testTag("agent-variables-status")) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            LifeOSText(
                text = LocalLocalizer.current.message(error),
                style = TextStyle.BodyL,
                color = Palette.inkSecondary,
            )
            // A plain failure can't be retried; other refusals offer a retry.
            if (error !is ApiError.Failure) {
                // Retry runs the same load that the card triggers on entry; the phase flow then
                // drives what is shown next.
                LifeOSButton(
                    text(StringKeys.commonRetry),
                    "agent-variables-retry",
                    { scope.launch { model.load() } },
                    kind = ButtonKind.Secondary,
                    size = ButtonSize.Compact,
                )
            }
        }
    }
}

@Composable
private fun VariablesPanel(
    view: AgentVariablesView,
    model: AgentVariablesModel,
) {
    ArtifactSurface(modifier = Modifier.testTag("agent-variables-card")) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlyphTile(
                    icon = IconName.KEY,
                    tint = Palette.ink,
                    iconSize = Metrics.iconSizeCompact,
                )
                LifeOSText(
                    text = text(StringKeys.settingsAgentVariablesTitle),
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                )
            }

            // The unsupported note is added above the list, not shown in place of it. Variables
            // still appear, but read-only.
            if (!view.supported) {
                Note(
                    text = text(StringKeys.settingsAgentVariablesUnsupported),
                    testTag = "agent-variables-unsupported",
                )
            }

            // The empty and unsupported notes are independent. An unsupported view with no
            // variables shows both notes.
            if (view.variables.isEmpty()) {
                Note(
                    text = text(StringKeys.settingsAgentVariablesEmpty),
                    testTag = "agent-variables-empty",
                )
            } else {
                // Rows appear in the order the view lists them, with no sorting here.
                for (variable in view.variables) {
                    VariableRow(variable = variable, model = model, writable = view.supported)
                }
            }
        }
    }
}

@Composable
private fun VariableRow(
    variable: AgentVariableView,
    model: AgentVariablesModel,
    writable: Boolean,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        modifier = Modifier.testTag("agent-variable-row"),
    ) {
        // The variable name is shown as given, not passed through localization.
        LifeOSText(text = variable.name, style = TextStyle.Body, color = Palette.ink)
        Note(text = scopeText(variable), testTag = "agent-variable-scope")
        if (writable) {
            // The target pairs name with scope, so two variables sharing a name but differing in
            // scope give distinct targets.
            ReplaceValue(
                target = VariableTarget(name = variable.name, scope = variable.scope),
                model = model,
            )
        }
    }
}

/** A muted caption line with its own test tag. */
@Composable
private fun Note(
    text: String,
    testTag: String,
) {
    LifeOSText(
        text = text,
        style = TextStyle.CaptionRegular,
        color = Palette.inkMuted,
        modifier = Modifier.testTag(testTag),
    )
}

/** Resolves the scope line, filling the agent name in the right variant. */
@Composable
private fun scopeText(variable: AgentVariableView): String =
    when {
        // Owner scope is checked first, so an agent name is ignored for owner variables even when
        // one is set.
        variable.scope == AgentVariableScope.Owner ->
            text(StringKeys.settingsAgentVariablesScopeOwner)
        // The null check doesn't smart-cast this property inside the map, so the elvis keeps the
        // value a non-null String. The branch itself only runs when a name is present.
        variable.agentName != null ->
            text(StringKeys.settingsAgentVariablesScopeNamedAgent, mapOf("name" to (variable.agentName ?: "")))
        else -> text(StringKeys.settingsAgentVariablesScopeAgent)
    }
