package life.lifeos.core.artifacts

/**
 * The one emit point for "present this artifact" in product UI. The shared UI names the item; a
 * platform adapter fulfils the request.
 */
interface ArtifactSystem {
  /** Presents [item]. */
  fun present(item: ArtifactPresentationItem)
}
