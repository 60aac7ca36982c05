/*
 * Renders the expiry part of the subscription editor from a SubscriptionDraft and sends edits to
 * the model: the toggle goes to setUnlimited and a picked moment goes to setExpiry. A remembered
 * picking flag controls whether ExpiryPickerSheet is shown. Tapping the expiry row sets the flag,
 * and only the sheet's dismiss callback clears it.
 */
package life.lifeos.feature.administration.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.ZoneOffset
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.rules.SubscriptionDraft
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * The expiry section of the Subscription editor: a "No expiry" toggle and, while an
 * expiry is set, a row showing the moment (in UTC) that opens [ExpiryPickerSheet].
 */
@Composable
internal fun ExpiryEditor(
    draft: SubscriptionDraft,
    model: SubscriptionEditorModel,
    editable: Boolean,
) {
    val expiry = draft.expires
    var picking by remember { mutableStateOf(false) }
    // Formatted in UTC so the row shows the same wall-clock time that ExpiryPickerSheet shows,
    // since the sheet also converts through UTC.
    val format = rememberAdministrationFormat(ZoneOffset.UTC)
    SectionCard(
        title = text(StringKeys.administrationSubscriptionExpiresAt),
    ) {
        // The toggle reads as on only when there is no expiry and the draft can be saved, so a
        // null expiry on a draft that cannot be saved shows the toggle off.
        ToggleRow(
            title = text(StringKeys.administrationSubscriptionNoExpiry),
            checked = expiry == null && draft.canSave,
            onCheckedChange = model::setUnlimited,
            enabled = editable,
            testId = "settings-subscription-no-expiry",
        )
        // The row is only shown while an expiry exists, because there is no moment to show or pick
        // when it is unlimited.
        if (expiry != null) {
            MenuRow(
                title = text(StringKeys.administrationSubscriptionExpiresAt),
                testId = "settings-subscription-expires",
                enabled = editable,
                onClick = { picking = true },
                trailing = {
                    LifeOSText(
                        text = format.moment(expiry),
                        style = TextStyle.BodyL,
                        color = Palette.inkSecondary,
                    )
                },
            )
        }
    }
    // Expiry is checked again because picking can still be true after expiry has become null, for
    // example after the toggle is switched on. The sheet is therefore only built with a non-null
    // moment.
    if (picking && expiry != null) {
        ExpiryPickerSheet(
            ExpiryChoice(
                expiry,
                model::setExpiry,
                { picking = false },
            ),
        )
    }
}
