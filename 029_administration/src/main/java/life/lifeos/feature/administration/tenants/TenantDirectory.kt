/*
 * Keeps a state flow of the caller's tenant permissions and a cursor-paged tenant list, all
 * written through update on the same mutableState. show reloads only when nothing is loaded yet or
 * invalidate has flagged the data. reload fetches access and the first page together, and loadMore
 * appends later pages. Each reload or reset advances generation, and a fetch that finishes under
 * an older value is dropped. Failures pass through the environment's reporter, and ones it marks
 * as cancellation leave no failure in state.
 */
package life.lifeos.feature.administration.tenants

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.ManagedTenantPage
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.rules.CursorFeed
import life.lifeos.feature.administration.rules.FeedKeys
import life.lifeos.feature.administration.rules.TenantPermissions
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.value

/**
 * Tenant directory: loads the caller's permissions together with the first page of tenants,
 * then pages further by cursor.
 *
 * A generation counter retires results of loads that a newer reload or a reset has superseded.
 */
class TenantDirectory(val environment: AdministrationEnvironment) {

    /**
     * Once phase is Loaded, later errors go to refreshFailure or moreFailure instead, so the
     * loaded list stays visible.
     */
    data class State(
        val phase: LoadPhase<TenantPermissions> = LoadPhase.Loading,
        val feed: CursorFeed<ManagedTenant> = CursorFeed(FeedKeys.tenant),
        val loadingMore: Boolean = false,
        val moreFailure: ApiError? = null,
        val refreshFailure: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val reporter = environment.reporter

    private var generation = 0
    /**
     * Set by invalidate and cleared by loaded or reset; while true, show performs a reload.
     */
    private var stale = false

    val permissions: TenantPermissions?
        get() = mutableState.value.phase.value

    fun tenant(id: String): ManagedTenant? = mutableState.value.feed.item(id)

    suspend fun show() {
        if (permissions != null && !stale) return
        reload()
    }

    fun invalidate() {
        stale = true
    }

    suspend fun reload() {
        val current = ++generation
        // The Loading phase is shown only before anything has loaded, so a refresh keeps the
        // current list on screen.
        if (permissions == null) mutableState.update { it.copy(phase = LoadPhase.Loading) }

        val attempt = try {
            Attempt.Done(firstPage())
        } catch (lapsed: CancellationException) {
            throw lapsed
        } catch (failure: Exception) {
            Attempt.Refused(ApiError.wrap(failure))
        }

        // For example, reload A takes generation 1 and reload B takes 2, so when A finishes, 1 !=
        // 2 and its result is discarded.
        if (current != generation) return
        when (attempt) {
            is Attempt.Done -> loaded(attempt.value.first, attempt.value.second)
            is Attempt.Refused -> {
                val failure = reporter.failed("tenants_load_failed", attempt.failure)
                if (failure.isCancellation) return
                mutableState.update {
                    // A failed first load becomes the Failed phase, while a failed refresh over
                    // loaded data only sets refreshFailure.
                    if (it.phase.value == null) it.copy(phase = LoadPhase.Failed(failure))
                    else it.copy(refreshFailure = failure)
                }
            }
        }
    }

    suspend fun loadMore() {
        val current = mutableState.value
        val cursor = current.feed.nextCursor ?: return
        // Paging is skipped at the end of the list (no cursor), while a page is already loading,
        // or before the first load succeeds.
        if (current.loadingMore || permissions == null) return
        // The counter is read, not advanced, so paging never supersedes a reload, but a reload or
        // reset during paging discards this page.
        val issued = generation
        mutableState.update { it.copy(loadingMore = true, moreFailure = null) }
        try {
            val attempt = try {
                Attempt.Done(environment.tenants.tenants(cursor))
            } catch (lapsed: CancellationException) {
                throw lapsed
            } catch (failure: Exception) {
                Attempt.Refused(ApiError.wrap(failure))
            }
            if (issued != generation) return
            when (attempt) {
                is Attempt.Done ->
                    mutableState.update {
                        it.copy(feed = it.feed.appending(attempt.value.tenants, attempt.value.nextCursor))
                    }
                is Attempt.Refused -> {
                    val failure = reporter.failed("tenants_page_failed", attempt.failure)
                    if (!failure.isCancellation) mutableState.update { it.copy(moreFailure = failure) }
                }
            }
        } finally {
            // Runs on every exit, including the early return and cancellation, so the loadingMore
            // flag cannot stay set.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    /**
     * Applies a confirmed activate/deactivate into the list without a reload.
     */
    fun markActive(active: Boolean, tenantId: String) {
        mutableState.update { it.copy(feed = it.feed.updating(tenantId) { tenant -> tenant.copy(active = active) }) }
    }

    fun reset() {
        // Advancing the counter makes any reload or loadMore still in flight drop its result
        // instead of writing into the fresh State.
        generation++
        stale = false
        mutableState.value = State()
    }

    private suspend fun firstPage(): Pair<AdministrationAccess, ManagedTenantPage> = coroutineScope {
        // Both calls run concurrently, and if one throws, coroutineScope cancels the other and
        // rethrows, so reload sees one failure.
        val access = async { environment.tenants.access() }
        val page = async { environment.tenants.tenants(null) }
        access.await() to page.await()
    }

    private fun loaded(access: AdministrationAccess, page: ManagedTenantPage) {
        // Clearing stale lets the next show return without fetching again.
        stale = false
        mutableState.update {
            it.copy(
                phase = LoadPhase.Loaded(TenantPermissions(access)),
                feed = it.feed.first(page.tenants, page.nextCursor),
                moreFailure = null,
                refreshFailure = null,
            )
        }
    }
}
