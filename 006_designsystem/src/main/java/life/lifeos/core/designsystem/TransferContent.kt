package life.lifeos.core.designsystem

/** What a transfer view shows: the work summary, the progress fraction and the count rows. */
internal class TransferContent(val summary: WorkSummary, val fraction: Float, val rows: List<TransferLine>)
