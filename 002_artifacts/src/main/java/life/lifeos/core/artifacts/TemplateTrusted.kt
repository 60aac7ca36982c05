package life.lifeos.core.artifacts

/**
 * The renderer and card context that trusted nodes inside a template draw with.
 */
class TemplateTrusted(val renderer: ArtifactRenderer, val context: ArtifactCardContext)
