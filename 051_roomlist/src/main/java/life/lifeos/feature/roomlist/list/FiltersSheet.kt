package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomFilters

private val FILTERS_STYLE = SheetStyle(presentation = SheetPresentation.Popover, width = ModalWidth.S)

/**
 * Фильтры списка в двух видах:
 *  - поповер (широкий экран);
 *  - шторка (телефон).
 * Выбор сортировки в обоих видах уходит на отдельный подэкран с «назад» в шапке.
 *
 * «Готово/Сбросить» рисуются только в шторке.
 */
@Composable
fun FiltersSheet(host: RegisterHost, onDismiss: () -> Unit) {
    val model = host.model
    val filters by model.filters.collectAsStateWithLifecycle()
    val rooms by model.context.catalog.rooms.collectAsStateWithLifecycle()
    val unread by model.unread.state.collectAsStateWithLifecycle()
    // Счётчик пересчитывается через model.visible() при смене фильтров, комнат или непрочитанных.
    val count = remember(filters, rooms, unread) { model.visible().size }
    // Смена фильтров — лёгкая вибрация; сработает и при сбросе.
    HapticOnChange(Haptic.Selection, filters)

    // Подэкран выбора сортировки с кнопкой «назад» в шапке.
    var choosingSort by remember { mutableStateOf(false) }
    // Back only flips choosingSort and leaves the filters untouched.
    val head = if (choosingSort) {
        SheetHead(text(StringKeys.messengerFiltersGroupSort), onBack = { choosingSort = false })
    } else {
        SheetHead(text(StringKeys.nativeRoomListFiltersTitle))
    }
    // Below a regular width the sheet adapts to the window; on a regular width the Popover style
    // from FILTERS_STYLE is used as is.
    LifeOSSheet(
        onDismiss = onDismiss,
        style = if (LocalWindowWidthClass.current.isRegular) FILTERS_STYLE else FILTERS_STYLE.copy(presentation = SheetPresentation.Auto),
        head = head,
    ) { control ->
        val cls = LocalSheetKind.current
        // Шторка — без боковых отступов; поповер — с отступом step2.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .formColumn()
                .padding(horizontal = if (cls == SheetKind.Sheet) 0.dp else Spacing.step2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (choosingSort) {
                // copy changes only the sort and keeps every other filter. Leaving the sub-screen
                // afterwards also brings the footer back in the sheet.
                SortChoice(filters.sort) { sort ->
                    model.updateFilters(filters.copy(sort = sort))
                    choosingSort = false // выбрали порядок — обратно в фильтры
                }
            } else {
                // Edits go straight to model.updateFilters with no local draft. Closing the
                // popover or sheet at any point keeps what was chosen, so the popover needs no
                // footer to apply anything.
                FilterControls(
                    value = FilterView(filters, model.listsAgents()),
                    onChange = model::updateFilters,
                    onOpenSort = { choosingSort = true },
                )
            }
        }
        // «Готово/Сбросить» — только в шторке и не на подэкране сортировки.
        if (LocalSheetKind.current == SheetKind.Sheet && !choosingSort) {
            // Сброс → стандартные фильтры; Готово → закрыть лист.
            FiltersFooter(filters, count) { next -> if (next == null) control.close() else model.updateFilters(next) }
        }
    }
}

/** Кнопки внизу шторки фильтров: «Сбросить» (выключена, пока не применён ни один фильтр) и
 *  «Готово» со счётчиком. [onAction] с null — закрыть лист, иначе применить [RoomFilters]. */
@Composable
fun FiltersFooter(filters: RoomFilters, count: Int, onAction: (RoomFilters?) -> Unit) {
    // Padding is on start, top and end only, so nothing is added below the buttons.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = Spacing.step4, top = Spacing.step4, end = Spacing.step4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reset passes RoomFilters.standard and never null, because null in onAction means close.
        LifeOSButton(
            title = text(StringKeys.messengerFiltersReset),
            testId = "filters-reset",
            onClick = { onAction(RoomFilters.standard) },
            modifier = Modifier.weight(1f),
            kind = ButtonKind.Secondary,
            icon = IconName.REFRESH,
            // Активна, только если применён хотя бы один фильтр.
            enabled = filters.appliedCount > 0,
        )
        // Done only closes the sheet because the filters are already applied. With count 3 the
        // label gets "count" = 3. With count 0 it shows the nothing-found text instead, but the
        // tap still closes.
        LifeOSButton(
            title = if (count > 0) text(StringKeys.nativeRoomListFiltersApply, mapOf("count" to count)) else text(StringKeys.messengerFiltersNothingFound),
            testId = "filters-done",
            onClick = { onAction(null) },
            modifier = Modifier.weight(1f),
        )
    }
}
