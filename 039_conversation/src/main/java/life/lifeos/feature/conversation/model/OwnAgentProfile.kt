/*
 * Keeps one agent's profile in a state flow while a caller follows it. follow registers a sync
 * task under the agents topic, invalidates it once, then suspends until cancelled and unregisters
 * on the way out. Each run of the task calls read, which fetches the agent and replaces the state
 * with either the agent or the wrapped failure.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.conversation.logic.AgentProfile

/**
 * Keeps the profile of one agent current while it is followed.
 */
class OwnAgentProfile(private val api: ConversationApi, private val sync: SyncDependencies) {
  private val mutableState = MutableStateFlow(AgentProfile())
  val state: StateFlow<AgentProfile> = mutableState.asStateFlow()

  /** Follow one agent: read it now and whenever agents change, until cancelled. */
  suspend fun follow(agentId: String) {
    val task = SyncTask("composer-agent:$agentId", sync.sleeper, sync.logger) { read(agentId) }
    val registration = sync.hub.register(task, setOf(SyncTopic.Agents))
    try {
      // Invalidate right after registering, so the first read is not left waiting for an agents
      // change.
      task.invalidate()
      awaitCancellation()
    } finally {
      // Unregister even when the follower is cancelled.
      withContext(NonCancellable) { sync.hub.unregister(registration) }
    }
  }

  internal suspend fun read(agentId: String) {
    val result = try {
      Result.success(api.agent(agentId).agent)
    } catch (cancelled: CancellationException) {
      // Cancellation is rethrown before the broad catch below, so a cancelled read never becomes a
      // failure state.
      throw cancelled
    } catch (failure: Exception) {
      Result.failure(ApiError.wrap(failure))
    }
    result
      .onSuccess { mutableState.value = AgentProfile(agent = it) }
      .onFailure {
        // A failed read replaces the whole state, so an agent shown earlier is not kept alongside
        // the failure.
        mutableState.value = AgentProfile(failure = it.apiError)
        sync.logger.warning("composer_agent_unreadable", mapOf("agent" to agentId, "reason" to it.apiError.logReason))
      }
  }
}
