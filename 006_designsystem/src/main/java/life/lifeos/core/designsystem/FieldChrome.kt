/*
 * Builds the shared chrome for text fields: per-kind height, text style, gaps, keyboard options,
 * masking and semantics, plus the row that decorates the editable text, the frame painted behind
 * it, its colors and the error caption. FieldAccessories.trailing and withAction produce the
 * FieldTrailing flags that a FieldLayout carries; FieldDecoration and the inset helpers read those
 * flags to choose both which controls appear and how much padding the row gets. fieldColors turns
 * focus and failure state into the FieldColors that fieldFrame paints, so state reaches the frame
 * only through that object. Error state is split in two: fieldSemantics marks the field itself and
 * FieldErrorText shows the visible caption.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentDataType
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDataType
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import life.lifeos.core.designsystem.icons.IconName

/**
 * Copies the clear, reveal and chevron flags unchanged and replaces only the action flag with
 * present.
 */
internal fun FieldTrailing.withAction(present: Boolean): FieldTrailing =
    FieldTrailing(clear, reveal, chevron, present)

/**
 * Clear needs an enabled, clearable field with text, so an enabled clearable field holding "" gets
 * clear = false; reveal needs enabled, secure and revealable; chevron passes through even when
 * disabled. Action is omitted, so it takes the constructor's default until withAction sets it.
 */
internal fun FieldAccessories.trailing(enabled: Boolean, secure: Boolean, text: String): FieldTrailing =
    FieldTrailing(
        clear = enabled && clearable && text.isNotEmpty(),
        reveal = enabled && secure && revealable,
        chevron = chevron,
    )

/**
 * Capsule and Line have their own minimum heights; Outlined, Flat and Boxed fall through to the
 * shared field height.
 */
internal fun fieldMinHeight(kind: TextFieldKind): Dp = when (kind) {
    TextFieldKind.Capsule -> Metrics.composerFieldHeight
    TextFieldKind.Line -> Metrics.settingLineHeight
    else -> Metrics.fieldHeight
}

// Kinds drawn as an outlined rail: Outlined and Line.
internal val TextFieldKind.outlined: Boolean
    get() = this == TextFieldKind.Outlined || this == TextFieldKind.Line

internal fun fieldTextStyle(kind: TextFieldKind): TextStyle = when (kind) {
    TextFieldKind.Outlined -> TextStyle.BodyXl
    TextFieldKind.Line -> TextStyle.BodyS
    else -> TextStyle.Body
}

// The icon-to-value gap for the kind.
internal fun fieldGap(kind: TextFieldKind): Dp =
    if (kind == TextFieldKind.Outlined) Spacing.step2 else Spacing.step1

// A secure field always opens a password keyboard; a field without autofill
// also has autocorrect turned off.
internal fun fieldKeyboard(
    secure: Boolean,
    options: KeyboardOptions,
    autofill: Boolean = true,
): KeyboardOptions {
    // Only keyboardType is replaced, so the caller's other options survive; a secure field with
    // autofill = false ends up with a Password keyboard and autocorrect off.
    val typed = if (secure) options.copy(keyboardType = KeyboardType.Password) else options
    return if (autofill) typed else typed.copy(autoCorrectEnabled = false)
}

// Masks the value while it is hidden.
internal fun fieldTransformation(masked: Boolean): VisualTransformation =
    if (masked) PasswordVisualTransformation() else VisualTransformation.None

// Error state and autofill content type for the field; `autofill = false`
// marks the field as carrying no autofillable data.
internal fun Modifier.fieldSemantics(
    failure: String?,
    type: ContentType?,
    autofill: Boolean = true,
): Modifier = semantics {
    // A null failure adds no error, and a null type leaves contentType unset; autofill = false
    // sets contentDataType to None even when a type is given.
    if (failure != null) error(failure)
    if (type != null) contentType = type
    if (!autofill) contentDataType = ContentDataType.None
}

@Composable
internal fun FieldDecoration(
    layout: FieldLayout,
    field: @Composable () -> Unit,
    trailing: @Composable RowScope.() -> Unit,
) {
    // A capsule is never laid out as multiline, even when the layout asks for it, so its content
    // stays vertically centered.
    val multiline = layout.multiline && layout.kind != TextFieldKind.Capsule
    val textStyle = fieldTextStyle(layout.kind)
    // Outlined and capsule hints use the muted ink, the rest the faint ink.
    val hintColor = if (layout.kind.outlined || layout.kind == TextFieldKind.Capsule) {
        Palette.inkMuted
    } else {
        Palette.inkFaint
    }
    // Children run leading icon, prefix, text box, trailing slot, chevron, each separated by
    // step2.
    Row(
        modifier = Modifier.padding(fieldInset(layout)),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = if (multiline) Alignment.Top else Alignment.CenterVertically,
    ) {
        layout.content.accessories.leadingIcon?.let { icon ->
            LifeOSIcon(icon, size = Metrics.iconSizeCompact, tint = Palette.inkMuted)
        }
        layout.prefix?.let { prefix ->
            // Decorative prefix, hidden from accessibility.
            LifeOSText(
                text = prefix,
                style = textStyle,
                color = Palette.inkMuted,
                maxLines = 1,
                modifier = Modifier.clearAndSetSemantics {},
            )
        }
        Box(
            // Weighted so the field takes the remaining row width.
            modifier = Modifier.weight(1f).padding(fieldTextInset(layout)),
            contentAlignment = if (multiline) Alignment.TopStart else Alignment.CenterStart,
        ) {
            // The hint is drawn before field(), so the editable text paints on top; it appears
            // whenever placeholder is non-null, so hiding it once text is entered depends on the
            // caller passing null.
            layout.placeholder?.let { hint ->
                LifeOSText(text = hint, style = textStyle, color = hintColor, maxLines = 1)
            }
            field()
        }
        trailing()
        // The chevron is drawn after the caller's trailing slot and outside it, driven only by the
        // layout flag.
        if (layout.trailing.chevron) {
            LifeOSIcon(IconName.CHEVRON_DOWN, size = Metrics.iconSizeCompact, tint = Palette.inkMuted)
        }
    }
}

// Row insets per kind; a trailing clear control without a chevron takes the
// end inset itself.
private fun fieldInset(layout: FieldLayout): PaddingValues {
    val start = if (layout.kind.outlined) Spacing.step3 else Spacing.step4
    // An Outlined field with a clear control and no chevron gets start = step3 and end = 0,
    // letting the clear control sit at the edge.
    val clearEnd = if (layout.trailing.clear && !layout.trailing.chevron) 0.dp else start
    return when {
        // This branch must precede the plain capsule branch; an affixed action shrinks top, end
        // and bottom to step1, and fieldTextInset restores step2 of vertical padding around the
        // text.
        layout.kind == TextFieldKind.Capsule && layout.trailing.action ->
            PaddingValues(start = start, top = Spacing.step1, end = Spacing.step1, bottom = Spacing.step1)

        layout.kind == TextFieldKind.Capsule -> {
            // No end inset when a clear or reveal control follows.
            val noAffix = if (layout.trailing.clear || layout.trailing.reveal) 0.dp else Spacing.step3
            PaddingValues(start = start, top = Spacing.step3, end = noAffix, bottom = Spacing.step3)
        }

        // Multiline non-capsule rows get step3 top and bottom so the top-aligned text is not flush
        // with the frame; single-line rows get no vertical inset.
        layout.multiline -> PaddingValues(start = start, top = Spacing.step3, end = clearEnd, bottom = Spacing.step3)
        else -> PaddingValues(start = start, end = clearEnd)
    }
}

// A capsule with an affixed action pads its text vertically.
private fun fieldTextInset(layout: FieldLayout): PaddingValues =
    if (layout.kind == TextFieldKind.Capsule && layout.trailing.action) {
        PaddingValues(vertical = Spacing.step2)
    } else {
        PaddingValues()
    }

// The fill always paints to the full frame; text lives in the inset.
@Composable
@ReadOnlyComposable
internal fun Modifier.fieldFrame(kind: TextFieldKind, colors: FieldColors, emphasized: Boolean): Modifier {
    val fill = colors.fill
    val lineColor = colors.line
    return when (kind) {
        TextFieldKind.Outlined,
        TextFieldKind.Line,
        -> {
            // A ring drawn from rest that thickens when emphasized.
            val shape = RoundedCornerShape(
                if (kind == TextFieldKind.Line) Metrics.settingFieldRadius else Metrics.textFieldRadius,
            )
            // Stroke width follows emphasis while stroke color comes from colors.line, which
            // fieldColors never makes transparent for these two kinds.
            background(fill, shape).border(
                if (emphasized) DetailMetrics.fieldFocusStroke else DetailMetrics.fieldStroke,
                lineColor,
                shape,
            )
        }

        TextFieldKind.Flat -> background(fill).drawBehind {
            // Emphasis draws a focus line along the bottom edge.
            if (emphasized) {
                // With a 56 px tall frame and a 2 px focus line, the rect starts at y = 54 and
                // spans the full width; nothing is drawn when not emphasized.
                val lineHeight = Metrics.fieldFocusLine.toPx()
                drawRect(
                    color = lineColor,
                    topLeft = Offset(0f, size.height - lineHeight),
                    size = Size(size.width, lineHeight),
                )
            }
        }

        TextFieldKind.Boxed -> {
            val shape = RoundedCornerShape(Metrics.formFieldRadius)
            // The border width is fixed; at rest fieldColors gives Boxed a transparent line, so
            // the border only shows when the field is focused or failed.
            background(fill, shape).border(Metrics.formFieldBorder, lineColor, shape)
        }

        TextFieldKind.Capsule -> {
            val shape = RoundedCornerShape(Metrics.composerRadius)
            // The capsule is framed by elevation with the fill instead of a border, so colors.line
            // has no effect on it.
            elevation(Elevation.raised, shape, fill)
        }
    }
}

@Composable
@ReadOnlyComposable
internal fun fieldColors(kind: TextFieldKind, focused: Boolean, failed: Boolean): FieldColors {
    // Capsule, Outlined and Line sit on the plain surface; Flat and Boxed use the sunken surface.
    val fill = if (kind == TextFieldKind.Capsule || kind.outlined) Palette.surface else Palette.surfaceSunken
    // Failure outranks focus: a failed, focused Line field gets danger, not ink, and an unfocused,
    // unfailed Flat field gets a transparent line.
    val line = when {
        failed -> Palette.danger
        focused -> if (kind == TextFieldKind.Line) Palette.ink else Palette.accent
        kind.outlined -> Palette.borderSubtle
        else -> Color.Transparent
    }
    return FieldColors(fill = fill, line = line)
}

@Composable
internal fun FieldErrorText(message: String?, testId: String, kind: TextFieldKind) {
    // A null message renders nothing, so callers can always include this composable.
    message ?: return
    LifeOSText(
        text = message,
        style = if (kind.outlined) TextStyle.CaptionRegular else TextStyle.Label,
        color = Palette.danger,
        modifier = Modifier
            // Announced assertively as soon as the error appears.
            .semantics { liveRegion = LiveRegionMode.Assertive }
            .testTag("$testId-error"),
    )
}
