package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.CheckedUiTree
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.UiTreeCheck
import life.lifeos.core.artifacts.UiTreeGrants
import life.lifeos.core.artifacts.UiTreeVerdict
import life.lifeos.core.contracts.AnswerUiView
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.UiTree

/**
 * Decides how a Role answer draws: as a checked tree, as a resolved layout, or as its plain text.
 * [UiTreeCheck] decides whether a tree may draw; [AnswerLayout] resolves the layout.
 */
object AnswerUi {

    /** The `answer-ui` view type. */
    const val TYPE: String = "answer-ui"

    /** The structured tree type an `answer-ui` view can carry. */
    const val TREE_TYPE: String = "ui-tree"

    /** The version the view declares. */
    fun version(view: AnswerUiView): Int = view.version.toInt()

    /**
     * The face under one message's answer.
     *
     * [disabled] turns off drawing of both trees and layouts.
     *
     * [treeOff] and [preferred] decide whether the view's tree is used; without it the layout
     * draws. When nothing is left to draw and the tree was turned off, the text face carries
     * [FallbackReason.RendererDisabled].
     *
     * [sharesLocation] is passed on as the tree's location grant.
     */
    fun face(
        message: RoomMessage,
        disabled: Boolean,
        treeOff: Boolean = false,
        preferred: Boolean = true,
        sharesLocation: Boolean = false,
    ): AnswerFace {
        // No answer-ui view means plain text with no reason.
        val view = message.answerUi ?: return AnswerFace.Text(null)
        // Forwarded messages draw as plain text.
        if (message.forwardedFrom != null) return AnswerFace.Text(null)

        // The tree is taken only when treeOff is false and preferred is true; otherwise the layout
        // draws.
        val tree = view.tree.takeIf { !treeOff && preferred }
        val layout = view.layout
        if (tree == null && layout.isNullOrEmpty()) {
            // Nothing to draw: plain text, with a reason only when the tree was turned off.
            return AnswerFace.Text(FallbackReason.RendererDisabled.takeIf { treeOff && view.tree != null })
        }
        // Checked after the emptiness test, so a disabled message with nothing to draw keeps that
        // test's reason rather than RendererDisabled.
        if (disabled) return AnswerFace.Text(FallbackReason.RendererDisabled)

        // Here the layout is non-empty, since the emptiness test above returned otherwise.
        if (tree == null) return AnswerLayout.face(layout.orEmpty(), StoredMentions(message))

        // Once a tree is chosen the layout is never used, even when the tree is refused; a refusal
        // falls back to text carrying the checker's reason.
        val verdict = UiTreeCheck.verdict(tree, grants(message, sharesLocation))
        return when (verdict) {
            is UiTreeVerdict.Drawable -> AnswerFace.Tree(verdict.tree)
            is UiTreeVerdict.Refused -> AnswerFace.Text(verdict.reason)
        }
    }

    /**
     * A checker that holds any tree to this message's grants, giving the checked tree, or null
     * when it is refused.
     */
    fun check(message: RoomMessage, sharesLocation: Boolean = false): (UiTree) -> CheckedUiTree? {
        // Grants are built once, when the checker is made, and every later tree is held to them.
        val grants = grants(message, sharesLocation)
        return { tree ->
            (UiTreeCheck.verdict(tree, grants) as? UiTreeVerdict.Drawable)?.tree
        }
    }

    /** Grants built from the message's held attachments and the location share. */
    private fun grants(message: RoomMessage, sharesLocation: Boolean): UiTreeGrants =
        UiTreeGrants(attachments = AnswerAttachments.of(message).held, shareLocation = sharesLocation)
}
