/*
 * Shows a modal sheet with a title and a numbered list of steps, all text resolved from string
 * keys. AliasEmailNotice wraps AliasSteps in LifeOSSheet, and AliasSteps turns each key in
 * ALIAS_STEPS into an AliasStep row, numbering from one. The sheet keeps no state of its own;
 * dismissal goes back to the caller through onDismiss.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.ModalHeight
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Built once at file level, so every recomposition reuses the same style instance.
 */
private val AliasSheetStyle = SheetStyle(modalHeight = ModalHeight.Fit)

/**
 * The order of this list sets the displayed numbers: the first key is step 1 and the third is step
 * 3. Adding a key adds another numbered row and test tag.
 */
private val ALIAS_STEPS: List<StringKey> = listOf(
    StringKeys.authOauthAliasStepSettings,
    StringKeys.authOauthAliasStepRemove,
    StringKeys.authOauthAliasStepReturn,
)

/**
 * onDismiss is passed straight to LifeOSSheet, so the caller decides whether the sheet stays on
 * screen.
 */
@Composable
fun AliasEmailNotice(onDismiss: () -> Unit) {
    LifeOSSheet(
        onDismiss = onDismiss,
        style = AliasSheetStyle,
        head = SheetHead(text(StringKeys.authOauthAliasTitle)),
    ) {
        AliasSteps()
    }
}

/** Heading followed by the numbered alias-email steps. */
@Composable
internal fun AliasSteps() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(
            text = text(StringKeys.authOauthAliasHowTitle),
            style = TextStyle.LabelXl,
            color = Palette.ink,
            modifier = Modifier.semantics { heading() },
        )
        // The index is zero-based, so adding one gives the visible numbers 1, 2 and 3 and the tags
        // alias-email-step-1 to alias-email-step-3.
        ALIAS_STEPS.forEachIndexed { index, key -> AliasStep(index + 1, text(key)) }
    }
}

@Composable
private fun AliasStep(number: Int, label: String) {
    // mergeDescendants turns the badge and the label into one accessibility node, so a screen
    // reader reads the number and the step text together.
    Row(
        modifier = Modifier.fillMaxWidth().testTag("alias-email-step-$number").semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed-size pill badge holds the step number centred inside it.
        Box(
            modifier = Modifier.size(Metrics.authStepNumberSize).surface(SurfaceTone.Subtle, PillShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSText(text = number.toString(), style = TextStyle.Label, color = Palette.inkSecondary)
        }
        // weight(1f) gives the label all the width left after the badge, so long text wraps beside
        // the badge instead of squeezing it.
        LifeOSText(
            text = label,
            style = TextStyle.BodyXl,
            color = Palette.ink,
            modifier = Modifier.weight(1f),
        )
    }
}
