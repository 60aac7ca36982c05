package life.lifeos.core.featurekit

/** Отложенная команда над строками списка с возможностью отмены. */
class DeferredAction(
    val rows: DeferredRows,
    val notice: String,
    val onUndo: () -> Unit = {},
    val send: suspend () -> List<DeferredFailure>,
)
