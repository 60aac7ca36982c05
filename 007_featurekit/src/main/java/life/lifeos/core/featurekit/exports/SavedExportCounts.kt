package life.lifeos.core.featurekit.exports

/**
 * How much of one export leg reached Saved Messages.
 *
 * @property sent parts that reached Saved Messages.
 * @property total parts the leg carries, skipped parts not among.
 * @property reason the failure of the first failed part, or null when there is none.
 */
public data class SavedExportCounts(
    public val sent: Int,
    public val total: Int,
    public val reason: String?,
)
