package life.lifeos.core.artifacts

/**
 * One artifact template row: an action set paired with its target.
 */
class ArtifactTemplateRow(val set: ArtifactActionSet, val target: ArtifactActionTarget)
