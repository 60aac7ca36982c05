/*
 * Holds the composable content of the alias-email notice sheet as lambdas kept in object fields.
 * Each caller therefore passes the same instances on every composition. sheetContent reads the
 * current sheet kind for its side padding and places noticeBody in a scroll body. Below it comes a
 * footer whose single button closes the sheet through the SheetControl given to the lambda.
 * noticeBody stacks the lead text, the alias steps and an alternative hint with medium spacing
 * between them.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetControl
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetScrollBody
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Cached composable lambdas for [AliasEmailNotice].
 */
object AliasEmailNoticeSlots {

    /** Scrollable body of the notice: lead text, the alias steps and the alternative hint. */
    internal val noticeBody: @Composable ColumnScope.() -> Unit =
        @Composable {
            // The test tag lets UI tests locate the notice body.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("alias-email-notice"),
                verticalArrangement = Arrangement.spacedBy(Spacing.md),
            ) {
                // The lead uses secondary ink. The hint below uses muted ink, so it reads as less
                // important than the lead.
                LifeOSText(
                    text = text(StringKeys.authOauthAliasLead),
                    style = TextStyle.BodyXl,
                    color = Palette.inkSecondary,
                )
                // AliasSteps sits between the two texts and is spaced like them by the column's
                // arrangement.
                AliasSteps()
                LifeOSText(
                    text = text(StringKeys.authOauthAliasAlt),
                    style = TextStyle.BodyXl,
                    color = Palette.inkMuted,
                )
            }
        }

    /**
     * Sheet content. The sheet control is passed in so the footer button can close the sheet. The
     * scroll body and the footer are siblings, so the footer stays fixed while the body scrolls.
     */
    internal val sheetContent: @Composable ColumnScope.(SheetControl) -> Unit =
        @Composable { sheet ->
            val kind = LocalSheetKind.current ?: SheetKind.Sheet
            // With no sheet kind provided, the plain sheet kind is used. The side padding
            // therefore always matches a known sheet gutter.
            val gutter = kind.gutter
            // noticeBody is passed as the scroll body's content, so the body text is the same in
            // every sheet and only the padding depends on the sheet kind.
            SheetScrollBody(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gutter),
                noticeBody,
            )
            // The footer button is the only control here that closes the sheet.
            SheetFooter {
                // remember(sheet) keeps one onClick lambda across recompositions until the sheet
                // control changes. weight(1f) makes the button take the footer row's free width.
                LifeOSButton(
                    title = text(StringKeys.authOauthAliasUnderstood),
                    testId = "alias-email-notice-close",
                    onClick = remember(sheet) { { sheet.close() } },
                    modifier = Modifier.weight(1f),
                    kind = ButtonKind.Primary,
                )
            }
        }
}
