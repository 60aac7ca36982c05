package life.lifeos.feature.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.CheckboxLabelPart
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LinkedLabel
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.WelcomeHeading
import life.lifeos.core.designsystem.WelcomeScreen
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/** The onboarding step that transfers memory from another source, or skips it. */
@Composable
fun MemoryTransferScreen(
    services: OnboardingServices,
    model: TransferModel,
) {
    val transfer by model.state.collectAsStateWithLifecycle()
    val memory by model.memory.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Regular width also shows Back and Skip inside the page.
    val wide = LocalWindowWidthClass.current.isRegular

    // Copying the source to a local lets the compiler smart-cast it to non-null in the else branch
    // that passes it to AnswerStep.
    val source = transfer.source
    // When nothing was found, Back pastes again; Skip leaves the bar while nothing was
    // found or the transfer is saving.
    val nothingFound = source != null && memory.nothingFound
    // Skip is hidden while this holds: a confirmation is running, or the memory step is busy after
    // being prepared. A busy state before preparation still leaves Skip shown.
    val owned = transfer.confirming || (memory.busy && model.memory.prepared)
    // The skip lambda is remembered per scope and model so its identity stays the same across
    // recompositions. Back is picked fresh each time, so it switches to pasteAgain as soon as
    // nothing is found.
    val press = TransferPress(
        skip = remember(scope, model) { { scope.launch { model.skip() } } },
        skipEnabled = model.canSkip,
        back = if (nothingFound) model.memory::pasteAgain else model::back,
        backEnabled = model.canGoBack,
    )

    // System back follows the same Back as the page once a source is chosen.
    BackHandler(enabled = source != null) { press.back() }

    // The bar receives null for skipping to hide Skip entirely; otherwise the Boolean is Skip's
    // busy state.
    WelcomeScreen(
        bar = {
            TransferBar(
                // The back affordance belongs to the source-only steps.
                backShown = source != null,
                press = press,
                skipping = transfer.skipping.takeUnless { nothingFound || owned },
            )
        },
        footer = { LegalNote() },
    ) {
        // On regular width Back also sits in the page once a source is chosen.
        if (wide && source != null) {
            // This duplicates the bar's Back with the same tag, action and enabled state, so both
            // always act alike.
            IconButton(
                IconName.ARROW_LEFT,
                text(StringKeys.onboardingTransferBack),
                "memory-transfer-back",
                press.back,
                enabled = press.backEnabled,
            )
        }
        when {
            // The null check comes first. nothingFound already implies a chosen source, so the
            // else branch only sees a source with a usable result.
            source == null -> SourceStep(choose = model::choose)
            nothingFound -> NothingFound(
                model.memory::pasteAgain,
                press.skip,
                transfer.skipping,
            )
            else -> AnswerStep(services = services, model = model, source = source)
        }
        // On regular width Skip also sits in the page, unless nothing was found or the
        // transfer is saving.
        if (wide && !nothingFound && !owned) {
            LifeOSButton(
                text(StringKeys.onboardingTransferSkip),
                "memory-transfer-skip",
                press.skip,
                kind = ButtonKind.Text,
                enabled = press.skipEnabled,
                busy = transfer.skipping,
                fullWidth = true,
            )
        }
        // The failure banner is shown whichever step is active, including when Skip itself is
        // hidden.
        transfer.skipFailure?.let { failure ->
            // The failure resolves to text through the current localizer.
            Banner(
                LocalLocalizer.current.message(failure),
                "memory-transfer-skip-failure",
                tone = BannerTone.Error,
            )
        }
    }
}

/** The step's top bar: Back on the source-only steps, Skip whenever it still applies. */
@Composable
private fun TransferBar(backShown: Boolean, press: TransferPress, skipping: Boolean?) = TopBar(
    title = text(StringKeys.onboardingTransferBar),
    navigation = if (backShown) { {
        IconButton(
            IconName.ARROW_LEFT,
            text(StringKeys.onboardingTransferBack),
            "memory-transfer-back",
            press.back,
            enabled = press.backEnabled,
        )
    } } else null,
    actions = { skipping?.let {
        // It is the non-null skipping flag, shown as the button's busy state.
        LifeOSButton(
            text(StringKeys.onboardingTransferSkip),
            "memory-transfer-skip",
            press.skip,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            enabled = press.skipEnabled,
            busy = it,
        )
    } },
)

/** The source choice: the heading and one row per source. */
@Composable
private fun SourceStep(choose: (OnboardingTransferSource) -> Unit) {
    TransferHead(source = null)
    SourceRows(choose)
}

/** The chosen source's heading and its answer transfer. */
@Composable
private fun AnswerStep(
    services: OnboardingServices,
    model: TransferModel,
    source: OnboardingTransferSource,
) {
    TransferHead(source)
    AnswerTransfer(services, model, source)
}

/** Title + lead for the step; once a source is chosen, both name it. */
@Composable
private fun TransferHead(source: OnboardingTransferSource?) {
    if (source == null) {
        WelcomeHeading(
            text(StringKeys.onboardingTransferTitle),
            text(StringKeys.onboardingTransferLead),
        )
        // Returning early keeps the source-named strings from ever being formatted without a
        // source.
        return
    }
    // Title and lead share one argument map, so both strings must use the "source" placeholder.
    val arguments = mapOf("source" to source.title)
    WelcomeHeading(
        text(StringKeys.onboardingTransferSourceTitle, arguments),
        text(StringKeys.onboardingTransferSourceLead, arguments),
        false,
    )
}

/** One row per transfer source. */
@Composable
private fun SourceRows(choose: (OnboardingTransferSource) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().surface(SurfaceTone.Plain)) {
        TRANSFER_SOURCES.forEach { source ->
            ListRow(
                title = source.title,
                onClick = remember(source, choose) { { choose(source) } },
                testId = "memory-transfer-${source.raw}",
                sub = text(StringKeys.onboardingTransferSourceHint),
                leading = source.leading,
                trailing = RowTrailing.Chevron,
            )
        }
    }
}

/** The terms and privacy line with its two links. */
@Composable
internal fun LegalNote() {
    val uri = LocalUriHandler.current
    val parts = listOf(
        CheckboxLabelPart.Text(text(StringKeys.authLoginLegalPrefix)),
        CheckboxLabelPart.Link(
            text(StringKeys.authLoginLegalTerms),
            "memory-transfer-terms",
        ) { uri.openUri("https://app.example/terms/") },
        CheckboxLabelPart.Text(text(StringKeys.authLoginLegalConjunction)),
        CheckboxLabelPart.Link(
            text(StringKeys.authLoginLegalPrivacy),
            "memory-transfer-privacy",
        ) { uri.openUri("https://app.example/privacy/") },
    )
    LinkedLabel(parts, "memory-transfer-legal")
}
