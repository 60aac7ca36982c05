package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName

/** One action a context menu offers. [perform] is a one-shot coroutine, not a callback. */
public class ArtifactMenuAction(public val id: String, public val title: String, public val icon: IconName, public val perform: suspend () -> Unit)
