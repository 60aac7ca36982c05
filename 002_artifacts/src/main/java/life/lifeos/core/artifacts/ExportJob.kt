package life.lifeos.core.artifacts

/** What to fetch and where to put it. */
class ExportJob(
    val target: ExportTarget,
    val files: List<ArtifactFile>,
)
