package life.lifeos.feature.organizations.support

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Describes a list section: its test id, its headings, how many skeleton rows
 * it shows while loading and an optional text for when it is empty.
 */
class ListSection(
    val testId: String,
    val plain: String,
    val counted: StringKey,
    val skeletonRows: Int,
    val empty: String? = null,
)

/**
 * Renders one [ListSection] for its load phase: row skeletons while loading, the header
 * and a failure banner on failure, and the rows (or the empty paragraph) once loaded.
 * When a refresh failed over held data, a failure banner follows the loaded rows.
 *
 * @param section The section's chrome and test ids.
 * @param phase The load state of the section's list.
 * @param retry Launched by the Retry action of the failure banners.
 * @param row One loaded row.
 */
@Composable
fun <Item> PhaseSection(
    section: ListSection,
    phase: LoadPhase<List<Item>>,
    retry: suspend () -> Unit,
    row: @Composable (Item) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on scope and retry so the same click handler is reused across recompositions. Retries
    // run in the composition's scope, so they are cancelled when the section leaves the
    // composition.
    val again: () -> Unit = remember(scope, retry) { { scope.launch { retry() } } }
    when (phase) {
        LoadPhase.Loading -> CardGroup(
            modifier = Modifier.testTag("${section.testId}-loading"),
            title = section.plain,
        ) {
            RowSkeletons(
                label = StringKeys.commonLoading.text(),
                rows = section.skeletonRows,
            )
        }
        is LoadPhase.Failed -> Column(
            modifier = Modifier.testTag("${section.testId}-failed"),
        ) {
            SectionHeader(title = section.plain)
            SectionFailure(failure = phase.failure, testId = section.testId, retry = again)
        }
        is LoadPhase.Loaded -> Column(modifier = Modifier.testTag(section.testId)) {
            // The empty paragraph shows only when the section defines empty text and the list is
            // empty. Without that text, an empty list still renders the counted card with a count
            // of 0.
            when (val empty = section.empty?.takeIf { phase.value.isEmpty() }) {
                null -> CardGroup(
                    title = section.counted.text(mapOf("count" to phase.value.size)),
                ) {
                    phase.value.forEach { row(it) }
                }
                else -> {
                    SectionHeader(title = section.plain)
                    ListParagraph(
                        text = empty,
                        modifier = Modifier.testTag("${section.testId}-empty"),
                    )
                }
            }
            // staleBy marks a failed refresh over held data, so the banner follows the rows
            // instead of replacing them.
            phase.staleBy?.let {
                Column(modifier = Modifier.padding(top = Spacing.step2)) {
                    // Reuses the Failed phase's test ids; the two phases never render together, so
                    // the ids stay unique.
                    SectionFailure(failure = it, testId = section.testId, retry = again)
                }
            }
        }
    }
}

/** Error banner for [failure], offering the Retry action only when the error allows it. */
@Composable
private fun SectionFailure(
    failure: ApiError,
    testId: String,
    retry: () -> Unit,
) {
    // The action becomes null when the failure does not allow a retry, leaving the banner without
    // a button.
    Banner(
        text = LocalLocalizer.current.message(failure),
        testId = "$testId-error",
        modifier = Modifier.padding(horizontal = Spacing.step4),
        tone = BannerTone.Error,
        action = BannerAction(
            title = StringKeys.commonRetry.text(),
            testId = "$testId-retry",
            onClick = retry,
        ).takeIf { failure.mayOfferRetry },
    )
}
