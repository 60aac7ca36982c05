/*
 * Holds the full state of the agent editor. prompt, its problem and canSubmit are getters
 * recomputed on every access, so each copy() with new fields reflects them at once.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.AgentPromptRule

/**
 * 预置 editor 的全量内容。
 *
 * profession 模式下 [prompt] 取 [direction]；自由模式下取 [ownPrompt]。
 */
data class AgentDraft(
    val name: String = "",
    val profession: AgentProfession? = null,
    val direction: String = "",
    val ownPrompt: String = "",
    val busy: Boolean = false,
    val error: ApiError? = null,
) {
    /**
     * With a profession set, direction "x" gives prompt "x" and ownPrompt is ignored. With a null
     * profession, ownPrompt is used.
     */
    val prompt: String get() = if (profession != null) direction else ownPrompt

    /**
     * A null result means the prompt passes, which canSubmit requires.
     */
    val promptProblem: AgentPromptRule.Problem? get() = AgentPromptRule.problem(prompt)

    /** 只在自由模式且已有输入时给出风格提示。 */
    val shownPromptProblem: AgentPromptRule.Problem?
        get() = promptProblem.takeIf { profession == null && ownPrompt.isNotEmpty() }

    /** 不忙、名字有效且风格无问题时可提交。 */
    val canSubmit: Boolean
        get() = !busy && AgentPromptRule.nameIsValid(name) && promptProblem == null
}
