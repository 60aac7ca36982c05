/*
 * Renders a UI-tree node that has a bind as a form control, choosing a text input, switch,
 * checkbox, select or date picker by the node's type. Each control reads its current value from
 * the scope's state under the bind and writes edits back with put, as Text for strings and Flag
 * for booleans. While the scope is locked, every control is disabled. Input, select and date
 * picker also show the refusal text whenever the state reports the bind invalid. Select and date
 * picker track whether their menu or sheet is open in remembered local state, and the date picker
 * converts between stored ISO strings and device-local time.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.CheckboxTarget
import life.lifeos.core.designsystem.Choice
import life.lifeos.core.designsystem.ChoiceField
import life.lifeos.core.designsystem.DateTimeParts
import life.lifeos.core.designsystem.DateTimePickerSheet
import life.lifeos.core.designsystem.DateTimeRequest
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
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
    // A node without a bind has no key to store a value under, so nothing is drawn.
    val bind = node.bind ?: return
    // Any type other than these five draws nothing.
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
    text(StringKeys.errorsUiApplyBadValue).takeUnless { scope.state.isValid(bind) }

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
        // The callback is remembered on kind, limit, scope and bind, so recompositions pass the
        // text field the same lambda until one of those changes.
        val onValueChange =
            remember(kind, limit, scope, bind) {
                { raw: String ->
                    UiInputText.accept(raw, kind, limit)?.let {
                        scope.state.put(bind, UiValue.Text(it))
                    }
                    // The ?.let result is discarded so the lambda returns Unit for onTextChange.
                    Unit
                }
            }
        LifeOSTextField(
            text = scope.state.text(bind),
            onTextChange = onValueChange,
            placeholder = node.text("placeholder"),
            testId = fieldId(node),
            error = refusal(scope, bind),
            keyboardOptions = KeyboardOptions(keyboardType = keyboard(kind)),
            lines = if (kind == "multiline") MULTILINE else 1..1,
            enabled = !scope.locked,
        )
    }
}

/**
 * A null or unknown kind falls back to the plain text keyboard.
 */
private fun keyboard(kind: String?): KeyboardType =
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
        title = node.text("label"),
        checked = scope.state.flag(bind),
        onCheckedChange = remember(scope, bind) { { checked: Boolean -> scope.state.put(bind, UiValue.Flag(checked)) } },
        testId = fieldId(node),
        enabled = !scope.locked,
    )
}

@Composable
fun CheckboxView(
    scope: UiScope,
    node: UiNode,
    bind: String,
) {
    // The haptic is a key of the remembered toggle below, so the toggle is rebuilt if a new haptic
    // is returned.
    val haptic = rememberHaptic()
    LifeOSCheckbox(
        target =
            CheckboxTarget(
                label = node.text("label"),
                testId = fieldId(node),
                toggle =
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

/** One of the node's listed `options` (`value`, shown by its `label`), kept under [bind]. */
@Composable
internal fun SelectView(
    scope: UiScope,
    node: UiNode,
    bind: String,
    modifier: Modifier = Modifier,
) {
    val options = node.records("options")
    val value = scope.state.text(bind)
    // Keyed on the node id, so a different node starts with the menu closed.
    var open by remember(node.id) { mutableStateOf(false) }
    // A value that names no option is shown as it is.
    val shown = options.firstOrNull { it["value"] == value }?.let { it["label"] ?: it["value"] } ?: value
    ChoiceField(
        choice = Choice(
            label = node.text("label"),
            value = shown,
            placeholder = node.text("placeholder"),
            testId = fieldId(node),
            error = refusal(scope, bind),
            enabled = !scope.locked,
        ),
        onOpen = { open = true },
        modifier = modifier,
        picker = {
            ActionMenu(expanded = open, onDismiss = { open = false }) {
                // Options without a value are skipped. Each remaining option is checked when it
                // equals the stored text.
                options.forEach { option ->
                    val choice = option["value"] ?: return@forEach
                    MenuItem(
                        text = MenuItemText(option["label"] ?: choice),
                        testId = "${fieldId(node)}-${TestKey.kebab(choice)}",
                        onClick = {
                            open = false
                            scope.state.put(bind, UiValue.Text(choice))
                        },
                        trailing = MenuItemTrailing.Check(choice == value),
                    )
                }
            }
        },
    )
}

/**
 * A day (`yyyy-MM-dd`), or with `mode` "datetime" a moment (`yyyy-MM-ddTHH:mm±hh:mm`, in this
 * device's zone), picked in a sheet within the node's `min`..`max` days and kept under [bind].
 */
@Composable
internal fun DatePickerView(
    scope: UiScope,
    node: UiNode,
    bind: String,
    modifier: Modifier = Modifier,
) {
    val timed = node.string("mode") == "datetime"
    val value = scope.state.text(bind)
    // Keyed on the node id, as in the select.
    var open by remember(node.id) { mutableStateOf(false) }
    ChoiceField(
        choice = Choice(
            label = node.text("label"),
            value = value,
            placeholder = node.text("placeholder"),
            testId = fieldId(node),
            error = refusal(scope, bind),
            enabled = !scope.locked,
        ),
        onOpen = { open = true },
        modifier = modifier,
    )
    // The sheet and its bounds are only built while it is open.
    if (!open) return
    val zone = ZoneId.systemDefault()
    // An empty or unparsable stored value opens the sheet at the start of today in the device
    // zone.
    val initial = pickedAt(value, timed, zone) ?: LocalDate.now(zone).atStartOfDay()
    // Bounds are parsed in the same mode as the value and only their day is kept. A missing or
    // unparsable min falls back to LocalDate.MIN, and max works the same way with LocalDate.MAX.
    val low = node.string("min")?.let { pickedAt(it, timed, zone)?.toLocalDate() } ?: LocalDate.MIN
    val high = node.string("max")?.let { pickedAt(it, timed, zone)?.toLocalDate() } ?: LocalDate.MAX
    // days is null when both bounds fell back, so the sheet gets no range. With only min set, the
    // range runs from that day to LocalDate.MAX.
    DateTimePickerSheet(
        request = DateTimeRequest(
            title = node.text("label"),
            initial = initial,
            testId = "${fieldId(node)}-picker",
            parts = if (timed) DateTimeParts.DateAndTime else DateTimeParts.Date,
            days = (low..high).takeIf { low != LocalDate.MIN || high != LocalDate.MAX },
        ),
        onPick = { picked ->
            open = false
            val text = if (timed) {
                // The picked wall time is placed in the device zone and written with its offset,
                // and the pattern drops seconds.
                picked.atZone(zone).toOffsetDateTime().format(MOMENT)
            } else {
                // LocalDate.toString gives the ISO yyyy-MM-dd form, matching what pickedAt parses
                // back.
                picked.toLocalDate().toString()
            }
            scope.state.put(bind, UiValue.Text(text))
        },
        onDismiss = { open = false },
    )
}

/** Minutes and the offset, `Z` for UTC: the form [UiFieldRules] accepts. */
private val MOMENT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmXXX")

/** A stored day or moment as this device's local time, or null when it does not parse. */
private fun pickedAt(value: String, timed: Boolean, zone: ZoneId): LocalDateTime? = try {
    // The timed flag decides the format, so a plain day is unparsable in datetime mode and yields
    // null.
    if (timed) {
        // A moment stored under another offset is shifted to the same instant in the device zone,
        // so the sheet shows local wall time.
        OffsetDateTime.parse(value).atZoneSameInstant(zone).toLocalDateTime()
    } else {
        // Days become midnight so both modes return a LocalDateTime.
        LocalDate.parse(value).atStartOfDay()
    }
} catch (error: java.time.DateTimeException) {
    // Parse failures are DateTimeExceptions, so an empty or malformed string yields null here
    // rather than throwing.
    null
}
