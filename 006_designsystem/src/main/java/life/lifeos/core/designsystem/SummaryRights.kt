package life.lifeos.core.designsystem

/**
 * A titled list of what a connection may and may not do, shown by [SummaryRightsView].
 */
class SummaryRights(
    val title: String,
    val permissions: List<SummaryPermission>,
)
