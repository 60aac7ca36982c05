@file:JvmName("ArtifactActionKt")

package life.lifeos.core.artifacts

/** The actions that count as file actions, see [ArtifactAction.isFileAction]. */
internal val FILE_ACTIONS = setOf(
    ArtifactAction.Download,
    ArtifactAction.Share,
    ArtifactAction.Pencil,
    ArtifactAction.Maximize,
    ArtifactAction.Copy,
)
