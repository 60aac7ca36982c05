package life.lifeos.feature.administration.support

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/** Number of skeleton rows shown while a section is loading. */
private const val SKELETON_ROWS = 2

/** Skeleton placeholder for a section that has not loaded yet. */
@Composable
internal fun SectionLoading(
    label: String,
    testId: String,
) {
    // The row count stays at SKELETON_ROWS no matter how many rows the section holds once loaded.
    RowSkeletons(
        label = label,
        modifier = Modifier.testTag(testId),
        rows = SKELETON_ROWS,
    )
}

/** Inline error banner with a retry action for a section whose load failed. */
@Composable
internal fun SectionFailure(
    failure: ApiError,
    testId: String,
    retry: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // The action tag is derived from testId, so "billing" gives "billing-action". Tests can then
    // find the banner and its retry button separately.
    Banner(
        text = localizer.message(failure),
        testId = testId,
        tone = BannerTone.Error,
        action =
            BannerAction(
                title = StringKeys.commonRetry.text(),
                testId = "$testId-action",
                onClick = retry,
            ),
    )
}
