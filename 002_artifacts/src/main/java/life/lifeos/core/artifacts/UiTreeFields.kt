package life.lifeos.core.artifacts

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.CheckboxTarget
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.TestKey
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The field controls; each writes its value into the scope's state under its bind. */

private val MULTILINE = 3..8

@Composable
internal fun FieldView(
    scope: UiScope,
    node: UiNode,
    modifier: Modifier = Modifier,
) {
    // A node without a bind has nowhere to store its value and renders nothing. An unknown type
    // also renders nothing.
    val bind = node.bind ?: return
    when (node.type) {
        "Input" -> InputView(scope, node, bind, modifier)
        "Switch" -> SwitchView(scope, node, bind)
        "Checkbox" -> CheckboxView(scope, node, bind)
        "Select" -> SelectView(scope, node, bind, modifier)
        "DatePicker" -> DatePickerView(scope, node, bind, modifier)
    }
}

/** Error text shown while the value under [bind] is not valid. */
@Composable
fun refusal(scope: UiScope, bind: String): String? =
    text(StringKeys.ErrorsUiApplyBadValue).takeUnless { scope.state.isValid(bind) }

@Composable
fun InputView(
    scope: UiScope,
    node: UiNode,
    bind: String,
    modifier: Modifier = Modifier,
) {
    val kind = node.string("kind")
    val limit = UiFieldRules.limit(node)
    LabeledField(
        label = node.text("label"),
        modifier = modifier,
    ) {
        // Keyed on everything the lambda reads, so a new kind, limit, scope or bind rebuilds it
        // instead of writing with stale values.
        val onValueChange =
            remember(kind, limit, scope, bind) {
                { raw: String ->
                    UiInputText.accept(raw, kind, limit)?.let {
                        scope.state.put(bind, UiValue.Text(it))
                    }
                    // This makes the lambda return Unit whether or not the value was accepted, so
                    // it matches the onValueChange type.
                    Unit
                }
            }
        LifeOSTextField(
            value = scope.state.text(bind),
            onValueChange = onValueChange,
            placeholder = node.text("placeholder"),
            testKey = fieldId(node),
            error = refusal(scope, bind),
            keyboardOptions = KeyboardOptions(keyboardType = keyboard(kind)),
            lineRange = if (kind == "multiline") MULTILINE else 1..1,
            enabled = !scope.locked,
        )
    }
}

/**
 * Every other kind, including "multiline", gets the plain text keyboard.
 */
private fun keyboard(kind: String): KeyboardType =
    when (kind) {
        "number" -> KeyboardType.Decimal
        "email" -> KeyboardType.Email
        else -> KeyboardType.Text
    }

@Composable
fun SwitchView(
    scope: UiScope,
    node: UiNode,
    bind: String,
) {
    ToggleRow(
        label = node.text("label"),
        checked = scope.state.flag(bind),
        onCheckedChange = remember(scope, bind) { { checked: Boolean -> scope.state.put(bind, UiValue.Flag(checked)) } },
        testKey = fieldId(node),
        enabled = !scope.locked,
    )
}

@Composable
fun CheckboxView(
    scope: UiScope,
    node: UiNode,
    bind: String,
) {
    val haptic = rememberHaptic()
    LifeOSCheckbox(
        target =
            CheckboxTarget(
                label = node.text("label"),
                testKey = fieldId(node),
                onCheckedChange =
                    remember(haptic, scope, bind) {
                        { checked: Boolean ->
                            haptic(Haptic.Selection)
                            scope.state.put(bind, UiValue.Flag(checked))
                        }
                    },
            ),
        state = CheckboxState(checked = scope.state.flag(bind), enabled = !scope.locked),
    )
}

/** Test id of a field: `ui-tree-field-<kebab id>`. */
internal fun fieldId(node: UiNode): String = "ui-tree-field-${TestKey.kebab(node.id)}"
