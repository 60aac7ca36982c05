/*
 * Puts a localized question about a chosen skill into the main room's draft and opens that
 * conversation, reporting progress and the last failure through a StateFlow. ask marks the skill
 * as pending, finds the main room, appends the question, and then either pushes the conversation
 * route or records a failure. The pending mark is cleared whether ask succeeds, fails or is
 * cancelled.
 */
package life.lifeos.feature.skills

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.FailureDetail
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKeys

internal class SkillQuestion(private val services: SkillsServices) {
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun ask(skill: NativeSkillItem) {
        // A second request made while one is still pending is ignored, so only one question is
        // drafted at a time.
        if (state.value.pendingSkillId != null) return
        // Replacing the whole state also clears any failure left by an earlier attempt.
        mutableState.value = State(pendingSkillId = skill.id)
        val localizer = services.localizer
        try {
            val main = services.messenger.mainRoom()
            val question = localizer.text(
                StringKeys.messengerSkillsAsk,
                mapOf("name" to skill.name),
            )
            if (services.drafts.append(question, main.room.id)) {
                // Navigation is skipped when no navigator is present, but the question stays in
                // the draft.
                services.navigator?.push(ConversationRoute(main.room.id))
            } else {
                // The composer refused the question because the draft would get too long.
                services.logger.warning(
                    "skill_question_draft_too_long",
                    mapOf("skill" to skill.id),
                )
                val reason = mapOf("reason" to FailureDetail.String("draft_length_exceeded"))
                mutableState.update {
                    it.copy(
                        failure = Failure(
                            skillId = skill.id,
                            message = failureText(
                                localizer,
                                "native_skill_action",
                                reason,
                            ),
                        ),
                    )
                }
            }
        } catch (cause: CancellationException) {
            // Rethrowing cancellation keeps coroutine cancellation from being reported as a
            // failure.
            throw cause
        } catch (cause: Exception) {
            val failure = services.failed(
                "skill_question_main_room_failed",
                cause,
                mapOf("skill" to skill.id),
            )
            // services.failed can still classify the cause as a cancellation, and then no failure
            // message is shown.
            if (!failure.isCancellation) {
                mutableState.update {
                    it.copy(
                        failure = Failure(
                            skillId = skill.id,
                            message = localizer.text(StringKeys.messengerSkillsScreenAskFailed),
                        ),
                    )
                }
            }
        } finally {
            // This runs on success, failure and cancellation alike, so the pending marker never
            // stays set.
            mutableState.update { it.copy(pendingSkillId = null) }
        }
    }

    internal data class Failure(
        val skillId: String,
        val message: String,
    )

    internal data class State(
        val pendingSkillId: String? = null,
        val failure: Failure? = null,
    )
}
