/*
 * Compose building blocks for the login steps: a header with a back button, a six-digit code
 * field, and a new-password input with a live length verdict. None of them keeps state of its own;
 * values and callbacks come from the caller. CodeEntryField passes digit-only text to the caller's
 * input and calls its complete step when a new full code arrives. NewPasswordInput turns the
 * current password into a hint through NewPasswordCheck, and PasswordRuleLine shows that hint as a
 * color and an icon next to a length message built from PASSWORD_LENGTHS.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.CodeField
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.CodeEntry
import life.lifeos.feature.login.rules.NewPasswordCheck
import life.lifeos.feature.login.rules.NewPasswordHint

/** Interpolation args for [StringKeys.errorsPasswordInvalid] (min/max). */
private val PASSWORD_LENGTHS: Map<String, Any> =
  mapOf("min" to PasswordRule.lengths.first, "max" to PasswordRule.lengths.last)

/** A login step's header: the back button plus the title / subtitle stack. */
@Composable
internal fun StepBar(title: String, subtitle: String, back: StepBack) {
  Row(
    modifier = Modifier.fillMaxWidth().testTag("login-step-header"),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    verticalAlignment = Alignment.Top,
  ) {
    IconButton(
      IconName.BACK,
      text(StringKeys.authStepBack),
      "login-step-back",
      back.action,
      enabled = back.enabled,
    )
    // weight(1f) gives the text column the width left after the back button, so the one-line
    // subtitle ellipsizes instead of pushing the row wider.
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.spacedBy(Spacing.section),
    ) {
      LifeOSText(title, style = TextStyle.Title, modifier = Modifier.semantics { heading() }, color = Palette.ink)
      // An empty subtitle adds no second line, so no spacing gap is left under the title.
      if (subtitle.isNotEmpty()) {
        LifeOSText(
          subtitle,
          style = TextStyle.BodyL,
          color = Palette.inkMuted,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
  }
}

/** Six-digit code entry that completes once a new full code is entered. */
@Composable
internal fun CodeEntryField(input: CodeInput) {
  LabeledField(
    label = text(StringKeys.authOtpCodeLabel),
    hint = text(StringKeys.authOtpDeliveryHint).takeIf { input.error == null },
  ) {
    // The 6 passed here as the field length must match the length checked in the callback below.
    CodeField(
      input.code,
      6,
      { raw -> // Only act on a genuinely-new full entry — never re-fire on observation.
        val trimmed = CodeEntry.digits(raw)
        // The caller gets the filtered digits on every edit, including partial entries, before any
        // completion check runs.
        input.onChange(trimmed)
        // input.code still holds the value from before this edit. For example, with "12345"
        // stored, typing to "123456" fires complete once, while a repeat report of "123456" with
        // "123456" already stored does not.
        if (trimmed.length == 6 && trimmed != input.code) {
          input.complete()
        }
      },
      input.testId,
      failed = input.error != null,
      error = input.error,
    )
  }
}

/** A new-password input carrying the live length hint plus the passphrase hint. */
@Composable
internal fun NewPasswordInput(label: String, password: String, onChange: (String) -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
    LabeledField(label) {
      LifeOSTextField(
        label,
        password,
        onChange,
        "login-new-password",
        kind = TextFieldKind.Outlined,
        secure = true,
        keyboardOptions = KeyboardOptions(autoCorrect = false, keyboardType = KeyboardType.Password),
        accessories = LoginAccessories.newPassword,
      )
    }
    // The hint is recomputed from the password on every recomposition, so the verdict follows each
    // keystroke.
    PasswordRuleLine(NewPasswordCheck.hint(password))
    LifeOSText(text(StringKeys.authPasswordPassphraseHint), style = TextStyle.Label, color = Palette.inkMuted)
  }
}

/** The live length verdict under the new-password input. */
@Composable
private fun PasswordRuleLine(hint: NewPasswordHint) {
  val tone =
    when (hint) {
      NewPasswordHint.Idle -> Palette.inkMuted
      NewPasswordHint.Fits -> Palette.presenceOnline
      NewPasswordHint.OutOfRange -> Palette.danger
    }
  // The test tag carries the hint's testKey, so tests can read the current verdict from the tree.
  Row(
    modifier = Modifier.testTag("login-password-rule-${hint.testKey}"),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Idle shows only the muted message with no icon; the other states show a check or an alert in
    // the same tone.
    if (hint != NewPasswordHint.Idle) {
      LifeOSIcon(
        name = if (hint == NewPasswordHint.Fits) IconName.CHECK else IconName.ALERT,
        size = LayoutMetrics.statusMarkSize,
        tint = tone,
      )
    }
    // The message text is the same in every state, with min and max taken from
    // PasswordRule.lengths. Only its color and the icon change.
    LifeOSText(text(StringKeys.errorsPasswordInvalid, PASSWORD_LENGTHS), style = TextStyle.Label, color = tone)
  }
}
