package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.LocalGroundFill
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.textStyle

/** Семантический ключ тона поверхности карты: `elevated` или `outline`. */
val UiCardSurfaceKey = SemanticsPropertyKey<String>("surface")

private var SemanticsPropertyReceiver.cardSurface by UiCardSurfaceKey

/**
 * Defaults for content outside any card: buttons are Free and the spot is Feed.
 */
val LocalUiButtonPlace: ProvidableCompositionLocal<UiButtonPlace> = staticCompositionLocalOf { UiButtonPlace.Free }

val LocalUiCardSpot: ProvidableCompositionLocal<UiCardSpot> = staticCompositionLocalOf { UiCardSpot.Feed }

val CardPadding = Spacing.step4

private const val GALLERY = "Gallery"

private val HEAD = listOf("icon", "title", "subtitle")

/** Типы закрывающего ряда кнопок, перед которым ставится увеличенный зазор. */
private val BOTTOM_BUTTONS = setOf("Buttons", "Button")

private const val ELEVATED = "elevated"

private const val OUTLINE = "outline"

/**
 * Карта артефакта — поверхность тона `Raised` (приподнятая карта) или `Outline`
 * формы `CardShape`. Сверху необязательная шапка (иконка, заголовок, подзаголовок),
 * ниже дети, отрисованные общим [UiNodeView]. Кнопки внутри карты получают ось `Fill`.
 */
@Composable
fun CardView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val elevated = UiCardSurface.elevated(scope.tree, node)
    val tone = if (elevated) SurfaceTone.Raised else SurfaceTone.Outline
    val children = scope.tree.children(node)
    // The head counts as present if any of the three strings is non-null, even an icon name
    // missing from the catalog. The head row then renders and the first child gets a leading gap.
    val head = HEAD.any { node.string(it) != null }
    Column(
        modifier
            .testTag("ui-tree-card")
            // Тон поверхности выставлен в семантику, чтобы его можно было прочитать снаружи.
            .semantics { cardSurface = if (elevated) ELEVATED else OUTLINE }
            .surface(tone, CardShape)
            .padding(CardPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (head) CardHead(scope, node)
        // These providers wrap only the children, so the head keeps the surrounding button place
        // and ground fill.
        CompositionLocalProvider(
            LocalUiButtonPlace provides UiButtonPlace.Fill,
            // Заливка полей ввода внутри карты — тон поверхности.
            LocalGroundFill provides Palette.surface,
        ) {
            children.forEachIndexed { i, child ->
                key(child.id) {
                    // Зазор перед ребёнком, если выше есть шапка или предыдущий ребёнок.
                    if (head || i > 0) Spacer(Modifier.height(gapBefore(child, i, children.lastIndex)))
                    val last = i == children.lastIndex
                    CompositionLocalProvider(LocalUiCardSpot provides spotOf(child, last)) {
                        // Последняя форма закрывает карту и рисуется своим видом.
                        if (last && child.type == "Form") {
                            ClosingFormView(scope, child, stretched(child))
                        } else {
                            UiNodeView(scope, child, stretched(child))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Форма, закрывающая карту: её поля идут столбцом с теми же зазорами,
 * что и дети самой карты.
 */
@Composable
private fun ClosingFormView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val children = scope.tree.children(node)
    Column(
        modifier.testTag("ui-tree-form"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        children.forEachIndexed { i, child ->
            if (i > 0) Spacer(Modifier.height(gapBefore(child, i, children.lastIndex)))
            UiNodeView(scope, child, Modifier)
        }
    }
}

/** Место ребёнка в карте: галерея — тело или конец карты, всё прочее — внутри. */
private fun spotOf(child: UiNode, isLast: Boolean): UiCardSpot = when {
    // Only a gallery is told its position. Every other type is Inside, whatever its index.
    child.type != GALLERY -> UiCardSpot.Inside
    isLast -> UiCardSpot.End
    else -> UiCardSpot.Body
}

/** Вертикальный зазор ПЕРЕД ребёнком `i`: обычный шаг, а перед закрывающим
 *  рядом кнопок — увеличенный. */
private fun gapBefore(item: UiNode, i: Int, lastIndex: Int): Dp =
    if (i > 0 && i == lastIndex && item.type in BOTTOM_BUTTONS) {
        // The wider gap applies only when the node is both the last child and a button row, and
        // never at index 0. For [Text, Buttons] the gap before Buttons is Spacing.md, but a lone
        // Buttons under the head gets Spacing.step3.
        Spacing.md
    } else Spacing.step3

/** Шапка карты: необязательные иконка + заголовок + подзаголовок. */
@Composable
private fun CardHead(scope: UiScope, card: UiNode) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UiTreeCatalog.icons[card.string("icon")]?.let {
            GlyphTile(it, iconSize = Metrics.iconSizeCompact)
        }
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
            horizontalAlignment = Alignment.Start,
        ) {
            card.string("title")?.let {
                BasicText(
                    scope.host.inline(it, Palette.ink),
                    Modifier.headingNode(),
                    style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
                )
            }
            card.string("subtitle")?.let {
                BasicText(scope.host.inline(it, Palette.inkMuted),
                    style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted))
            }
        }
    }
}
