/*
 * Holds the heading, detail and rights sections that ScenarioCard draws.
 */
package life.lifeos.core.designsystem

class ScenarioCardContent(
    val head: SummaryHeading,
    val next: SummaryDetail,
    val work: SummaryRights
)
