/*
 * Renders one provider key anomaly as a stack of text lines inside a box that merges its children
 * into a single accessibility node and carries a test tag. The title comes from mapping the
 * anomaly's state to a localized word through the private Localizer extension below. The remaining
 * lines fill localized templates with values formatted by the remembered administration format.
 */
package life.lifeos.feature.administration.providerkeys

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.ProviderKeyAnomaly
import life.lifeos.core.contracts.ProviderKeyAnomalyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * One provider key anomaly: its state, tenant, counts, optional expiry and the
 * moment it was first seen.
 */
@Composable
internal fun ProviderKeyRow(anomaly: ProviderKeyAnomaly) {
    // The current localizer is read here because anomalyTitle is an extension on it, so the title
    // follows the same localization as the other lines.
    val localizer = LocalLocalizer.current
    // One format instance serves both the counts and the moments in this row.
    val format = rememberAdministrationFormat()

    // The merging semantics block is empty, so it adds no label of its own; it only makes screen
    // readers announce the row as one item. The test tag lets UI tests find each row.
    Box(
        modifier = Modifier
            .semantics(mergeDescendants = true) {}
            .testTag("settings-provider-keys-row"),
    ) {
        CardBody {
            LifeOSText(localizer.anomalyTitle(anomaly.state), style = TextStyle.LabelXl)
            // A null tenant name falls back to the unknown-tenant string, so this line is never
            // blank.
            LifeOSText(
                text = anomaly.tenantName
                    ?: text(StringKeys.administrationProviderKeysUnknownTenant),
                style = TextStyle.BodyL,
                color = Palette.inkSecondary,
            )
            // All three counts fill one template through the keys, scopes and blocked
            // placeholders. For example, 3 keys, 2 scopes and 0 blocked are each passed through
            // format.count before substitution.
            LifeOSText(
                text = text(
                    StringKeys.administrationProviderKeysCounts,
                    mapOf(
                        "keys" to format.count(anomaly.keyCount),
                        "scopes" to format.count(anomaly.scopeCount),
                        "blocked" to format.count(anomaly.blockedCount),
                    ),
                ),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
            // The expiry line appears only when expiresAt is non-null; the first-seen line below
            // is always shown.
            anomaly.expiresAt?.let { expiry ->
                LifeOSText(
                    text = text(
                        StringKeys.administrationProviderKeysExpires,
                        mapOf("time" to format.moment(expiry)),
                    ),
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                )
            }
            LifeOSText(
                text = text(
                    StringKeys.administrationProviderKeysSince,
                    mapOf("time" to format.moment(anomaly.firstSeenAt)),
                ),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
    }
}

/** Every state the row can show. */
private fun Localizer.anomalyTitle(state: ProviderKeyAnomalyState): String = when (state) {
    // The when has no else branch, so it must cover every state, and a new state added to
    // ProviderKeyAnomalyState will not compile until it is mapped here.
    ProviderKeyAnomalyState.Orphan -> text(StringKeys.administrationProviderKeysStateOrphan)
    ProviderKeyAnomalyState.Missing -> text(StringKeys.administrationProviderKeysStateMissing)
    ProviderKeyAnomalyState.Surplus -> text(StringKeys.administrationProviderKeysStateSurplus)
    // An unmapped state renders the backend's own word rather than being misnamed as
    // something it is not: the anomaly still deserves to be seen.
    is ProviderKeyAnomalyState.Unknown -> state.raw
}
