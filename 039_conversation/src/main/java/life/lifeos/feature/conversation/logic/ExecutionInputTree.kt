/*
 * Decides whether a runtime UI tree may draw over an execution input request. verdict first runs
 * the generic UiTreeCheck against the trusted component set and then turns the tree's nodes into
 * trusted nodes. For an open request, exactly one of those nodes must match the request's kind and
 * data through fits. fits relies on sample, sameChoices and commandOf to compare each node type
 * with the request's fields.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.UiTreeCheck
import life.lifeos.core.artifacts.UiTreeVerdict
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.contracts.ExecutionCredentialField
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.featurekit.executions.ApprovalSubject

/** Whether a runtime [UiTree] may draw over an execution input request. */
object ExecutionInputTree {
    /** Only these catalog components may draw over an execution input. */
    val trusted = setOf(
        "Approval",
        "Clarify",
        "CaptchaInput",
        "CredentialForm",
        "ScreenShare",
    )

    const val TYPE = "input-request"

    fun verdict(tree: UiTree, request: RoomExecutionInputRequest): UiTreeVerdict? {
        val base = UiTreeCheck.verdict(tree, trusted = trusted)
        // Any verdict from the generic check other than Drawable is returned unchanged, so a
        // refusal there wins over the request checks.
        if (base !is UiTreeVerdict.Drawable) return base
        // Nodes for which UiTrustedNode.of returns null are dropped before the nodes are counted.
        val nodes = tree.nodes.mapNotNull(UiTrustedNode::of)
        if (!open(request)) {
            // A request that is not pending, or is neither answerable nor a pending sample, keeps
            // the tree drawable only when it has no trusted nodes; otherwise the result is null.
            return if (nodes.isEmpty()) base else null
        }
        // Zero or several nodes give false, so an Approval plus a Clarify is refused as
        // TreeInvalid.
        val fits = nodes.singleOrNull()?.let { fits(it, request) } == true
        return if (fits) base else UiTreeVerdict.Refused(FallbackReason.TreeInvalid)
    }

    /**
     * Clarify and CaptchaInput both answer Clarify requests. A screenshot request fits only
     * CaptchaInput, while a pending sample without a screenshot can fit either. An Approval node
     * must list the request's choices in once, always, deny order, so request choices [deny, once]
     * need node choices [once, deny].
     */
    fun fits(node: UiTrustedNode, request: RoomExecutionInputRequest): Boolean = when (node) {
        is UiTrustedNode.Approval ->
            request.kind == ExecutionInputKind.Approval &&
                node.command == commandOf(request) &&
                node.choices == approvalChoices.filter(request.choices::contains)
        is UiTrustedNode.Clarify ->
            request.kind == ExecutionInputKind.Clarify &&
                request.screenshot != true &&
                sameChoices(node.choices, node.multiSelect, request)
        is UiTrustedNode.CaptchaInput ->
            request.kind == ExecutionInputKind.Clarify &&
                (request.screenshot == true || sample(request)) &&
                sameChoices(node.choices, node.multiSelect, request)
        is UiTrustedNode.ScreenShare ->
            sample(request) &&
                request.kind == ExecutionInputKind.Screen &&
                request.screen?.site == node.site
        is UiTrustedNode.CredentialForm ->
            request.kind == ExecutionInputKind.Credential &&
                request.credential?.let { credential ->
                    credential.kind.raw == node.kind &&
                        credential.site == node.site &&
                        credential.fields.map(ExecutionCredentialField::raw) == node.fields
                } == true
        is UiTrustedNode.SecretField,
        is UiTrustedNode.DocumentView,
        is UiTrustedNode.HtmlFrame,
        -> false
    }

    /** Approval choices in the order an Approval node must list them. */
    private val approvalChoices = listOf("once", "always", "deny")

    private fun open(request: RoomExecutionInputRequest): Boolean =
        request.status == RoomExecutionInputRequestStatus.Pending &&
            (request.canAnswer || sample(request))

    /**
     * Pending is checked here too, so fits can call sample without going through open.
     */
    private fun sample(request: RoomExecutionInputRequest): Boolean =
        request.sample == true && request.status == RoomExecutionInputRequestStatus.Pending

    /**
     * Choices must match in order, and a null multiSelect on the request counts as false.
     */
    private fun sameChoices(
        choices: List<String>,
        multiSelect: Boolean,
        request: RoomExecutionInputRequest,
    ): Boolean = choices == request.choices && multiSelect == (request.multiSelect == true)

    /**
     * The command is kept only for Approval requests, so every other kind yields null.
     */
    private fun commandOf(request: RoomExecutionInputRequest): String? =
        ApprovalSubject.command(request)?.takeIf { request.kind == ExecutionInputKind.Approval }
}
