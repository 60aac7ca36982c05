/*
 * Renders a tenant's runtime-allocation status as a read-only card. The model's runtime phase is
 * collected with lifecycle awareness and handed to PhaseSection, which supplies the title, loading
 * text and a retry that calls the model's loadRuntime. Once a status is available, the card lists
 * its state, then queue position, wait time and code when present. Every line's test id comes from
 * one base id plus the tenant id.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationNumbers
import life.lifeos.feature.administration.support.DetailTestIds
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.PhaseCopy
import life.lifeos.feature.administration.support.PhaseSection

/**
 * The tenant's runtime-allocation phase, read-only. A failed state is shown
 * with danger weight, and states the client cannot name fall back to the raw
 * token instead of throwing.
 */
@Composable
fun TenantRuntimeSection(model: TenantCardModel) {
    // Collection pauses while the lifecycle is below started, and each new phase value triggers a
    // recomposition.
    val phase by model.runtime.phase.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    // Counts are formatted with the same localizer that resolves the text, so numbers and labels
    // come from one source.
    val format = AdministrationNumbers(localizer)
    val ids = DetailTestIds("settings-tenant-detail-runtime", model.tenantId)
    // The retry is remembered per model, so recompositions pass the same function reference and a
    // new one is made only when the model changes.
    PhaseSection(
        copy = PhaseCopy(
            title = text(StringKeys.administrationTenantsRuntimeTitle),
            loading = text(StringKeys.administrationTenantsRuntimeLoading),
            ids = ids,
        ),
        phase = phase,
        retry = remember(model) { model::loadRuntime },
    ) { status: RuntimeAllocationStatus ->
        CardBody {
            // The state line is always shown; only Failed gets Danger weight, and every other
            // state, Unknown included, gets Strong.
            FactLine(
                text = runtimeTitle(localizer, status.state),
                testId = ids.part("state"),
                weight = if (status.state == RuntimeAllocationStatusState.Failed) {
                    FactWeight.Danger
                } else {
                    FactWeight.Strong
                },
            )
            // Each optional line appears only when its field is non-null, so a missing value drops
            // the line instead of showing zero.
            status.ahead?.let {
                FactLine(text = text(StringKeys.administrationTenantsRuntimeAhead, mapOf("ahead" to format.count(it))), testId = ids.part("ahead"))
            }
            status.waitedSeconds?.let {
                FactLine(text = text(StringKeys.administrationTenantsRuntimeWaited, mapOf("seconds" to format.count(it))), testId = ids.part("waited"))
            }
            // The code is inserted as given, without count formatting.
            status.code?.let {
                FactLine(text = text(StringKeys.administrationTenantsRuntimeCode, mapOf("code" to it)), testId = ids.part("code"))
            }
        }
    }
}

/**
 * Known states map to localized labels; an Unknown state shows its raw token.
 */
private fun runtimeTitle(localizer: Localizer, state: RuntimeAllocationStatusState): String = when (state) {
    RuntimeAllocationStatusState.Absent -> localizer.text(StringKeys.administrationTenantsRuntimeStateAbsent)
    RuntimeAllocationStatusState.Queued -> localizer.text(StringKeys.administrationTenantsRuntimeStateQueued)
    RuntimeAllocationStatusState.Provisioning -> localizer.text(StringKeys.administrationTenantsRuntimeStateProvisioning)
    RuntimeAllocationStatusState.Ready -> localizer.text(StringKeys.administrationTenantsRuntimeStateReady)
    RuntimeAllocationStatusState.Failed -> localizer.text(StringKeys.administrationTenantsRuntimeStateFailed)
    is RuntimeAllocationStatusState.Unknown -> state.raw
}
