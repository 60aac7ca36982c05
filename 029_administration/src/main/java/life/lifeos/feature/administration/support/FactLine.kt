package life.lifeos.feature.administration.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

/**
 * One line of row-card body copy.
 *
 * [FactWeight.Plain] is the quiet description (`BodyL`, secondary ink); [FactWeight.Strong]
 * the emphasised line (`LabelXl`); [FactWeight.Danger] an attention line (`LabelXl`, danger
 * colour). The line fills the width and carries [testId] as its test tag.
 */
@Composable
fun FactLine(text: String, testId: String, weight: FactWeight = FactWeight.Plain) {
    // The when has no else branch, so adding a FactWeight will not compile until that weight is
    // given a colour here.
    val colour = when (weight) {
        FactWeight.Plain -> Palette.inkSecondary
        FactWeight.Strong -> Palette.ink
        FactWeight.Danger -> Palette.danger
    }
    // Strong and Danger share LabelXl and differ only by colour. Any weight other than Plain falls
    // to LabelXl without a compile error.
    val style = if (weight == FactWeight.Plain) TextStyle.BodyL else TextStyle.LabelXl
    LifeOSText(text, style, Modifier.fillMaxWidth().testTag(testId), colour)
}

/** The padded, full-width column that holds a row card's body lines. */
@Composable
fun CardBody(content: @Composable ColumnScope.() -> Unit) {
    // spacedBy puts step2 only between lines, not before the first or after the last; step4
    // padding frames all sides.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        content = content,
    )
}
