package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.AgentPromptRule

/**
 * The room sheet's prompt editor: the text as the server last gave it, the
 * working copy that diverges from it while typing, and whether a save is in
 * flight.
 */
data class PromptDraft(
    val base: String = "",
    val prompt: String = "",
    val loaded: Boolean = false,
    val loadFailure: ApiError? = null,
    val saveFailure: ApiError? = null,
    val saving: Boolean = false,
    val saved: Boolean = false,
) {
    /**
     * Compared with base, so text typed and then undone back to the server's counts as unchanged.
     */
    val changed: Boolean get() = prompt != base
    /**
     * Recomputed from prompt on every read.
     */
    val problem: AgentPromptRule.Problem? get() = AgentPromptRule.problem(prompt)
    val valid: Boolean get() = problem == null

    /** The problem worth showing — only for a draft that actually differs from the server. */
    val shownProblem: AgentPromptRule.Problem? get() = if (changed) problem else null

    /** Whether the save control is enabled: something valid to save, and no save in flight. */
    val savable: Boolean get() = changed && valid && !saving

    /**
     * Adopt a fresh server prompt. The draft follows it only while untouched —
     * otherwise text stays as far ahead of the server as the user took it.
     */
    fun adopted(text: String): PromptDraft = copy(
        base = text,
        prompt = if (prompt == base) text else prompt,
        loaded = true,
        loadFailure = null,
    )

    /** Replace the base, keeping the working copy as it is. */
    fun rebased(text: String): PromptDraft = copy(base = text)

    /**
     * Leaves saved and saveFailure as they were, so an earlier outcome stays until the next save
     * starts.
     */
    fun edited(text: String): PromptDraft = copy(prompt = text)

    /**
     * Clears the last outcome so a stale failure or success is not shown during the new attempt.
     */
    fun savingStarted(): PromptDraft = copy(saving = true, saveFailure = null, saved = false)

    /** The server accepted [text]: it becomes the base and the draft's state. */
    fun savedAs(text: String): PromptDraft = copy(base = text, prompt = text, saving = false, saved = true)

    /**
     * Keeps prompt and base, so the refused text stays in the editor and remains savable for a
     * retry.
     */
    fun refused(error: ApiError): PromptDraft = copy(saving = false, saveFailure = error)
}
