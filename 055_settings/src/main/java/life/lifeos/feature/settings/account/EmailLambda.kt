/*
 * Shows the given identity's email inside a labeled field with a hint. The text cannot be edited
 * but can be selected. It is held as a composable lambda value, so callers invoke it from within
 * composition and pass the SelfAccountIdentity each time.
 */
package life.lifeos.feature.settings.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.strings.StringKeys

/**
 * The account email, shown read-only in a selectable field.
 */
val emailLambda: @Composable (identity: SelfAccountIdentity) -> Unit =
    { identity: SelfAccountIdentity ->
        LabeledField(
            label = text(StringKeys.settingsOverviewEmail),
            hint = text(StringKeys.settingsOverviewEmailHint),
        ) {
            // SelectionContainer makes the plain text selectable, so the email can be copied even
            // though it is not an input.
            SelectionContainer {
                // The modifiers make the text look like a field. It is full width and at least
                // Metrics.fieldHeight tall. The sunken surface comes before the padding, so the
                // padding sits inside the tinted tile. The "settings-email-value" tag lets UI
                // tests find the value.
                LifeOSText(
                    text = identity.email,
                    style = TextStyle.Body,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = Metrics.fieldHeight)
                            .surface(SurfaceTone.Sunken, TileShape)
                            .padding(Spacing.step4, Spacing.step3)
                            .testTag("settings-email-value"),
                    color = Palette.ink,
                )
            }
        }
    }
