package life.lifeos.core.designsystem

/**
 * Состояние раскрывающегося листа-контекста:
 *  - [expanded] — раскрыт ли лист;
 *  - [onExpand] — запрос раскрыть/свернуть;
 *  - [onDismiss] — закрытие листа.
 */
class ContextSheetState(
    val expanded: Boolean,
    val onExpand: (Boolean) -> Unit,
    val onDismiss: () -> Unit,
)
