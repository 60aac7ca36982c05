package life.lifeos.core.designsystem

import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The one slider around Material3 `Slider`. Accent thumb and active track over a line-colored
 * inactive track; [label] becomes the content description and [testId] the test tag.
 */
@Composable
public fun LifeOSSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    label: String,
    testId: String,
    modifier: Modifier = Modifier,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
) {
    // Value and range are passed through unchecked, so the caller keeps value inside range and
    // picks the bounds that onValueChange reports in.
    Slider(
        value = value,
        onValueChange = onValueChange,
        valueRange = range,
        modifier = modifier
            .semantics { contentDescription = label }
            .testTag(testId),
        colors = SliderDefaults.colors(
            thumbColor = Palette.accent,
            activeTrackColor = Palette.accent,
            inactiveTrackColor = Palette.line,
        ),
    )
}
