/*
 * Renders the provider-key sweep page from a ProviderKeysModel whose page phase decides what is
 * shown: a loading section, a failure with retry, or the loaded sweep. Loading starts through a
 * LaunchedEffect, and both the page refresh action and the failure retry call model.load again.
 * Once loaded, a strong fact line built by sweepLine summarizes the last sweep, followed by either
 * a clean empty state or one row per anomaly.
 */
package life.lifeos.feature.administration.providerkeys

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ProviderKeyAnomalyPage
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationFormat
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionFailure
import life.lifeos.feature.administration.support.SectionLoading
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * The provider-key sweep screen (`settings-provider-keys`): the most recent
 * sweep, and the anomalies it found.
 */
@Composable
fun ProviderKeysScreen(environment: AdministrationEnvironment) {
    // Keyed on environment, so the model, and with it its loaded state, survives recomposition and
    // is rebuilt only when a different environment is passed in.
    val model = remember(environment) { ProviderKeysModel(environment) }
    // Collects the phase only while the lifecycle is at least STARTED, so a backgrounded screen
    // stops observing without losing the latest value.
    val phase by model.page.phase.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    val format = rememberAdministrationFormat()
    // Keyed on the model, so the initial load runs once per model instance rather than on every
    // recomposition.
    LaunchedEffect(model) { model.load() }

    AdministrationPage(spec = PageSpec(text(StringKeys.administrationProviderKeysTitle), onRefresh = model::load)) {
        InfoNote(text(StringKeys.administrationProviderKeysHint))
        when (val current = phase) {
            LoadPhase.Loading -> SectionLoading(
                text(StringKeys.administrationProviderKeysLoading),
                testId = "settings-provider-keys-loading",
            )
            is LoadPhase.Failed -> SectionFailure(
                current.failure,
                testId = "settings-provider-keys-error",
                retry = { scope.launch { model.load() } },
            )
            is LoadPhase.Loaded -> {
                val page = current.value
                FactLine(sweepLine(localizer, format, page), "settings-provider-keys-sweep", FactWeight.Strong)
                // An empty anomaly list shows the clean state instead of an empty card, so the
                // list tag only exists when there is at least one row.
                if (page.anomalies.isEmpty()) {
                    EmptyState(
                        icon = IconName.KEY,
                        title = text(StringKeys.administrationProviderKeysClean),
                        testId = "settings-provider-keys-clean",
                    )
                } else {
                    SectionCard(modifier = Modifier.testTag("settings-provider-keys-list")) {
                        page.anomalies.forEach { anomaly -> ProviderKeyRow(anomaly) }
                    }
                }
            }
        }
    }
}

/**
 * The last sweep's time and key count, or the "never swept" line when no
 * sweep has been observed.
 */
private fun sweepLine(localizer: Localizer, format: AdministrationFormat, page: ProviderKeyAnomalyPage): String {
    // A missing observation time returns early with the never-swept text, so the key count is
    // never formatted for a sweep that has not happened.
    val observedAt = page.observedAt
        ?: return localizer.text(StringKeys.administrationProviderKeysNever)
    // A missing key count falls back to 0.0, so a sweep with a time but a null count reads as zero
    // keys rather than failing.
    return localizer.text(
        StringKeys.administrationProviderKeysSweep,
        mapOf(
            "time" to format.moment(observedAt),
            "count" to format.count(page.keyCount ?: 0.0),
        ),
    )
}
