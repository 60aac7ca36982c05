package life.lifeos.core.artifacts

/**
 * The shown tree: checked, plus the live session it follows, if any.
 */
public class ArtifactTreeShown(
    val tree: CheckedUiTree,
    val live: UiLiveSession? = null,
)
