package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.contracts.UiView
import life.lifeos.core.network.ClientConfig
import life.lifeos.core.network.ClientIdentity

/**
 * The renderer decision for an artifact.
 *
 * A `ui_tree` view this build should render becomes the checked tree; a tree the check refuses
 * stays native and carries the reason. [Native.refused] is null when there is no tree, the
 * type doesn't prefer it, or the tree renderer is disabled.
 */
public sealed interface ArtifactUiStage {
    public data class Tree(val tree: CheckedUiTree) : ArtifactUiStage

    public data class Native(val refused: FallbackReason?) : ArtifactUiStage

    public companion object {
        /** The renderer type checked against disabled renderers. */
        public const val TREE_TYPE: String = "ui-tree"

        public fun of(
            artifact: RoomArtifact,
            config: ClientConfig,
            identity: ClientIdentity,
            grants: UiTreeGrants = UiTreeGrants(),
        ): ArtifactUiStage {
            // Having no view or no tree is not a refusal, so no reason is carried.
            val ui: UiView = artifact.ui ?: return Native(null)
            val tree: UiTree = ui.tree ?: return Native(null)
            val type = ArtifactType.of(artifact)
            // The preference is asked of the token from ArtifactType, which is a schema name or a
            // kind token.
            if (!config.prefersUi(type, identity)) return Native(null)
            // A disabled tree renderer gives the same quiet native card.
            if (config.isRendererDisabled(TREE_TYPE, 1, identity.platform)) return Native(null)
            // The check runs last, so an unpreferred or disabled tree is never checked, and only
            // its refusal carries a reason.
            return when (val v = UiTreeCheck.verdict(tree, grants)) {
                is UiTreeVerdict.Drawable -> Tree(v.tree)
                is UiTreeVerdict.Refused -> Native(v.reason)
            }
        }
    }
}
