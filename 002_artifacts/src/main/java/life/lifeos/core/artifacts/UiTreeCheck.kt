/*
 * Decides whether a UI tree may be drawn by running checks in a fixed order and returning Refused
 * with the first reason that fails. The order is library and version, size limits, required
 * capabilities, node ids and root, each node's own rules, parent and child layout, gallery media,
 * bindings, and finally the live program. For trees that are not template-owned, grants are
 * narrowed before the per-node checks, so custom actions and trusted components are refused. The
 * id map built early is shared by the shape and gallery checks. If every check passes, the result
 * is Drawable, carrying the tree, that map and the program from UiLiveCheck.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiActionOpenUrl
import life.lifeos.core.contracts.UiActionReset
import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiActionSet
import life.lifeos.core.contracts.UiActionToAssistant
import life.lifeos.core.contracts.UiLibrary
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiOrigin
import life.lifeos.core.contracts.UiTree

/**
 * Checks a tree against the catalog and the caller's grants before it is drawn,
 * and compiles it into a program once every check passes.
 */
object UiTreeCheck {

    /** Trees this build understands. A newer library or version refuses cleanly. */
    private val libraries = setOf(UiLibrary.LifeosAnswerV1, UiLibrary.LifeosUiV2)

    /** Checks the tree with only custom-action and trusted-component grants. */
    fun verdict(
        tree: UiTree,
        custom: Set<String> = emptySet(),
        trusted: Set<String> = emptySet(),
    ): UiTreeVerdict = verdict(
        tree,
        UiTreeGrants(custom = custom, trusted = trusted),
    )

    fun verdict(tree: UiTree, grants: UiTreeGrants): UiTreeVerdict {
        // Either library is accepted only at version 1, so version 2 of a known library is refused
        // just like an unknown library.
        if (tree.library !in libraries || tree.version != 1L) {
            return UiTreeVerdict.Refused(FallbackReason.SchemaTooNew)
        }
        // Limits are counted over the raw node list before any map is built, so an oversized tree
        // is refused before its ids are indexed.
        if (tooLarge(tree)) return UiTreeVerdict.Refused(FallbackReason.TreeTooLarge)
        val needs = tree.requires.orEmpty()
        if (needs.any { it !in UiTreeCatalog.capabilities }) {
            return UiTreeVerdict.Refused(FallbackReason.UnknownCapability)
        }
        // associateBy keeps only the last node for a repeated id. For example, three nodes where
        // two share an id give a map of size 2, which the size comparison below catches.
        val byId = tree.nodes.associateBy(UiNode::id)
        val root = byId[tree.root]
        // The root must resolve to a node, and it may not be a type that is only allowed inside a
        // parent.
        if (byId.size != tree.nodes.size || root == null || root.type in UiTreeCatalog.onlyInside) {
            return UiTreeVerdict.Refused(FallbackReason.TreeInvalid)
        }
        val templateOwned = tree.origin == UiOrigin.Template
        // Only template trees keep custom-action and trusted-component grants.
        val owned = if (templateOwned) grants else UiTreeGrants(
            attachments = grants.attachments,
            shareLocation = grants.shareLocation,
        )
        // The first node that yields a reason decides the verdict. Template leaves are matched
        // before catalog membership, so a trusted type is judged only by the trusted grants.
        tree.nodes.firstNotNullOfOrNull { node ->
            when {
                node.type in UiTreeCatalog.templateLeaves ->
                    trustedRefusal(node, owned.trusted)
                node.type !in UiTreeCatalog.components ->
                    FallbackReason.UnknownNode
                node.type in UiTreeCatalog.templateOnly && !templateOwned ->
                    FallbackReason.UnknownNode
                // Attachment nodes stop at this branch whether or not they are refused, so the
                // action, image, chart, map and geo branches below never apply to them.
                node.type == "Attachment" ->
                    UiAttachmentNode.refusal(node, owned.attachments.files)
                node.action.orEmpty().any { !known(it, owned) } ->
                    FallbackReason.UnknownAction
                node.type == "Image" && !UiImageNode.drawable(node) ->
                    FallbackReason.TreeInvalid
                node.type == "Chart" && UiChartNode.figure(node) == null ->
                    FallbackReason.TreeInvalid
                node.type == "Map" && UiMapNode.of(node) == null ->
                    FallbackReason.TreeInvalid
                node.type in UiGeoNodes.types && !UiGeoNodes.valid(node) ->
                    FallbackReason.TreeInvalid
                else -> null
            }
        }?.let { return UiTreeVerdict.Refused(it) }
        // The lambda receives one node and its resolved children, and answers whether that layout
        // is allowed.
        UiTreeShape.refusal(tree, byId, UiTreeCatalog.MAX_DEPTH) { node, children ->
            val only = UiTreeCatalog.onlyChildren[node.type]
            // A gallery holds 1..10 children, all of one allowed type.
            if (node.type == "Gallery") {
                // When the children have two types, such as Image and Attachment,
                // distinct().singleOrNull() gives null rather than a type.
                return@refusal children.size in 1..10 &&
                    children
                        .map(UiNode::type)
                        .distinct()
                        .singleOrNull() in UiTreeCatalog.galleryChildren
            }
            // Nodes other than Columns and Tabs always pass these count rules. A Columns node with
            // zero children fails.
            val columnsReachTables = node.type != "Columns" ||
                children.size in 1..UiTreeCatalog.MAX_COLUMNS
            val tabsReachContent = node.type != "Tabs" ||
                children.size in 1..UiTreeCatalog.MAX_TABS
            columnsReachTables && tabsReachContent && children.all { child ->
                when {
                    // If the parent names a required child type, every child must have exactly
                    // that type. Otherwise no child may be a type that is reserved for particular
                    // parents.
                    only != null -> child.type == only
                    else -> child.type !in UiTreeCatalog.onlyInside
                }
            }
        }?.let { return UiTreeVerdict.Refused(it) }
        // Only attachments that are direct children of a gallery need their attachment id in the
        // granted media set.
        if (!galleryHoldsMedia(tree, byId, owned.attachments.media)) {
            return UiTreeVerdict.Refused(FallbackReason.AttachmentUnavailable)
        }
        if (!UiTreeBindings.valid(tree)) return UiTreeVerdict.Refused(FallbackReason.TreeInvalid)
        val live = UiLiveCheck.verdict(tree)
        live.refusal?.let { return UiTreeVerdict.Refused(it) }
        return UiTreeVerdict.Drawable(CheckedUiTree(tree, byId, live.program))
    }

    private fun tooLarge(tree: UiTree): Boolean =
        tree.nodes.size > UiTreeCatalog.MAX_NODES ||
            tree.nodes.count { it.type == "Image" } > UiTreeCatalog.MAX_IMAGES ||
            tree.nodes.count { it.type == "Attachment" } > UiTreeCatalog.MAX_ATTACHMENTS

    /**
     * getValue throws if a gallery child id has no matching node.
     */
    private fun galleryHoldsMedia(
        tree: UiTree,
        byId: Map<String, UiNode>,
        media: Set<String>,
    ): Boolean = tree.nodes
        .filter { it.type == "Gallery" }
        .flatMap { gallery -> gallery.children.orEmpty() }
        .map(byId::getValue)
        .all { child -> child.type != "Attachment" || UiAttachmentNode.id(child) in media }

    /**
     * Built-in actions are always known. A custom action must be granted by name, and a
     * non-template tree carries no custom grants.
     */
    private fun known(action: UiAction, grants: UiTreeGrants): Boolean = when (action) {
        is UiActionToAssistant,
        is UiActionOpenUrl,
        is UiActionSet,
        is UiActionReset,
        is UiActionRun,
        -> true
        is UiActionCustom -> action.name in grants.custom
        // Both the typed ShareLocation action and an unknown action matching UiShareLocation
        // depend on the shareLocation grant.
        UiAction.ShareLocation -> grants.shareLocation
        is UiAction.Unknown -> grants.shareLocation && UiShareLocation.matches(action)
    }

    /**
     * A trusted component must be granted by name and carries no children,
     * bindings or actions.
     */
    private fun trustedRefusal(node: UiNode, trusted: Set<String>): FallbackReason? = when {
        // An ungranted trusted type is reported as UnknownNode, the same reason given for a type
        // outside the catalog.
        node.type !in trusted -> FallbackReason.UnknownNode
        // A granted trusted node is accepted only when its children, bindings and actions are all
        // absent and UiTrustedNode can read it.
        node.children == null &&
            node.bind == null &&
            node.action == null &&
            UiTrustedNode.of(node) != null -> null
        else -> FallbackReason.TreeInvalid
    }
}
