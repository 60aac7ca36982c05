/*
 * Renders an onboarding step in which the user copies a fixed request, opens the source, and
 * pastes the source's answer back in for import. AnswerTransfer reads two flows:
 * model.memory.state holds the draft, trim, receipt and pending flags, and model.state holds
 * confirmation and save failures. RequestStep shows the request text and a copy button that also
 * tries to open the source address through openSource. Under the answer field, the step shows
 * either a failure banner with a retry button or an add button, plus a pending banner while an
 * import is unconfirmed.
 */
package life.lifeos.feature.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
fun AnswerTransfer(services: OnboardingServices, model: TransferModel, source: OnboardingTransferSource) {
  val memory by model.memory.state.collectAsStateWithLifecycle()
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  val focus = remember { FocusRequester() }
  // Keyed on model, so prepare runs once per model instance rather than on every recomposition.
  LaunchedEffect(model) { model.memory.prepare() }
  // Keyed on the flag itself, so focus is requested each time focusAnswer changes to true.
  LaunchedEffect(memory.focusAnswer) { if (memory.focusAnswer) focus.requestFocus() }

  RequestStep(services, source)
  // Either source being busy disables retry and shows the spinner, so a second submit or retry
  // cannot start while one is running.
  val busy = memory.busy || state.confirming
  // A save failure from model.state wins over memory.failure. While an import is unconfirmed, both
  // are hidden so the pending banner is the only status shown.
  val failure = (state.failure ?: memory.failure).takeUnless { memory.unconfirmed }
  // The hint is shown only when the step is idle and has no failure, so it never competes with the
  // error banner.
  LabeledField(
    label = text(StringKeys.onboardingTransferAnswerStep, mapOf("source" to source.title)),
    hint = if (!busy && failure == null) answerHint(memory) else null,
  ) {
    LifeOSTextField(
      placeholder = text(StringKeys.onboardingTransferAnswerPlaceholder, mapOf("source" to source.title)),
      text = memory.content,
      onTextChange = model.memory::edit,
      testId = "memory-transfer-answer",
      modifier = Modifier.focusRequester(focus),
      readOnly = model.locked,
      error = if (memory.separated) text(StringKeys.onboardingTransferSeparator) else null,
      lines = 1..8,
    )
  }
  if (memory.unconfirmed) PendingBanner(model)
  if (failure != null) {
    // The generic save-failed text is used when the failure came from model.state or memory flags
    // it as a save failure. Otherwise the failure's own localized message is shown.
    val saving = state.failure != null || memory.failedSaving
    Banner(
      if (saving) text(StringKeys.nativeOnboardingMemorySaveFailed) else LocalLocalizer.current.message(failure),
      tone = BannerTone.Error,
      testId = "memory-transfer-failure",
    )
    // Remembered on scope and model, so the same click lambda survives recomposition.
    val retry: () -> Unit = remember(scope, model) { { scope.launch { model.retry() } } }
    LifeOSButton(
      text(StringKeys.commonRetry),
      onClick = retry,
      testId = "memory-transfer-retry",
      enabled = !busy,
      busy = busy,
    )
  } else {
    val add: () -> Unit = remember(scope, model) { { scope.launch { model.submit() } } }
    // Because && binds tighter than ||, the button stays enabled while busy. Otherwise it needs an
    // unlocked model and non-blank content, so a locked model or content "  " leaves it disabled.
    LifeOSButton(
      text(StringKeys.onboardingTransferAdd),
      onClick = add,
      testId = "memory-transfer-add",
      enabled = busy || !model.locked && memory.content.isNotBlank(),
      busy = busy,
    )
  }
}

@Composable
private fun answerHint(memory: MemoryImportModel.State): String {
  // No trim means the default hint. A trim of kept 8, total 12 in Lines picks the lines text with
  // those numbers.
  val trimmed = memory.trimmed ?: return text(StringKeys.onboardingTransferAnswerHint)
  val key = if (trimmed.unit == TrimUnit.Lines) {
    StringKeys.onboardingTransferTrimmedLines
  } else {
    StringKeys.onboardingTransferTrimmedChars
  }
  return text(key, mapOf("kept" to trimmed.kept, "total" to trimmed.total))
}

@Composable
private fun PendingBanner(model: TransferModel) {
  val scope = rememberCoroutineScope()
  // Without a receipt there is nothing to check, so an info banner replaces the check-status
  // action and reuses the same test id.
  if (!model.memory.receiptAvailable) {
    Banner(
      text(StringKeys.nativeOnboardingMemoryRecoveryFailed),
      tone = BannerTone.Info,
      testId = "memory-transfer-pending",
    )
    return
  }
  Banner(
    text(StringKeys.onboardingTransferPending),
    tone = BannerTone.Info,
    action =
      BannerAction(
        text(StringKeys.onboardingTransferCheckStatus),
        "memory-transfer-check-status",
        onClick = remember(scope, model) { { scope.launch { model.check() } } },
      ),
    testId = "memory-transfer-pending",
  )
}

@Composable
private fun RequestStep(services: OnboardingServices, source: OnboardingTransferSource) {
  @Suppress("DEPRECATION") val uri = LocalUriHandler.current
  val arguments = mapOf("source" to source.title)
  val request = text(StringKeys.nativeOnboardingMemoryPrompt)
  // null: nothing copied yet, true: copied, false: the clipboard refused the copy
  var copy: Boolean? by remember { mutableStateOf(null) }
  // The effect restarts only when copy changes. A second click while copy is already true leaves
  // the key unchanged, so the 2.5 s reset is not extended. A false value is never reset here and
  // stays until the next click.
  LaunchedEffect(copy) {
    if (copy == true) {
      delay(COPIED_MILLIS)
      copy = null
    }
  }
  val copied = copy == true
  LabeledField(text(StringKeys.onboardingTransferRequestStep, arguments)) {
    // The field is read-only and onTextChange is a no-op because it only displays the request for
    // copying.
    LifeOSTextField(
      placeholder = "",
      text = request,
      onTextChange = {},
      testId = "memory-transfer-request",
      readOnly = true,
      lines = 3..5,
    )
  }
  LifeOSButton(
    if (copied) text(StringKeys.onboardingTransferCopied) else text(StringKeys.onboardingTransferCopyAndOpen, arguments),
    onClick = remember(services, request, source, uri) {
      {
        // The copy result is stored first, but the source still opens whether or not the copy
        // succeeded. A source without an address only copies.
        copy = services.clipboard.copy(request)
        source.address?.let { address -> openSource(services, address) { value -> uri.openUri(value) } }
      }
    },
    kind = ButtonKind.Secondary,
    testId = "memory-transfer-copy",
    icon = if (copied) IconName.CHECK else IconName.COPY,
  )
  if (copy == false) {
    InlineStatus(
      text(StringKeys.onboardingTransferCopyRefused),
      Modifier.testTag("memory-transfer-copy-refused"),
      InlineStatusTone.Error,
    )
  }
}

/**
 * Only IllegalArgumentException and IllegalStateException are caught, and only the exception class
 * name is logged. Any other exception reaches the click handler.
 */
private fun openSource(services: OnboardingServices, address: String, open: (String) -> Unit) {
  try {
    open(address)
  } catch (failure: IllegalArgumentException) {
    services.logger.warning("onboarding_source_tab_blocked", mapOf("reason" to failure.javaClass.simpleName))
  } catch (failure: IllegalStateException) {
    services.logger.warning("onboarding_source_tab_blocked", mapOf("reason" to failure.javaClass.simpleName))
  }
}

/**
 * How long, in milliseconds, the button shows the copied label and check icon.
 */
private const val COPIED_MILLIS = 2500L
