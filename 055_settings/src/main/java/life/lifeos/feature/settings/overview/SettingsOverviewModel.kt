/*
 * Builds and holds the state for the Settings overview by running several independent reads at
 * once and merging their results into one immutable `State`. `load` starts the two visibility
 * flags, the privacy section and four `CachedRead` parts in parallel, and each part first restores
 * its snapshot, then reloads from the network. Every part writes back only through its own update
 * lambda, which swaps a single field of `mutableState` atomically. Callers observe `state` and can
 * re-run any single `loadX` method later to refresh just that part.
 */
package life.lifeos.feature.settings.overview

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.featurekit.screens.CachedRead
import life.lifeos.core.featurekit.screens.RefreshOutcome
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.network.ApiError
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.api.BillingApi
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.application.TimezoneAccount
import life.lifeos.feature.settings.privacy.PrivacyModel
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Owns the Settings overview screen's state: four cached reads (identity,
 * account, administration access and billing), each restored from its
 * snapshot and then reloaded, plus the Hermes and voice-mode visibility
 * flags from [OverviewSwitches] and the [PrivacyModel] section.
 */
class SettingsOverviewModel(
    sources: OverviewSources,
    private val reporter: SettingsReporter,
    onPreviewHidden: () -> Unit,
) {
    /**
     * Supplies the Hermes and voice-mode flags that `load` reads once each.
     */
    private val switches = sources.switches

    private val accountApi = AccountApi(sources.client)
    /**
     * Account settings are fetched through this wrapper, which combines `accountApi` with the
     * screen's zone, not from `accountApi` directly.
     */
    private val timezoneAccount = TimezoneAccount(accountApi, sources.screenZone)
    private val administrationApi = AdministrationApi(sources.client)
    private val billingApi = BillingApi(sources.client)

    /**
     * Each read starts as `Loading` and both flags start false until `load` sets them. Billing
     * failures are deliberately left out of `refreshFailure`.
     */
    data class State(
        val hermesShown: Boolean = false,
        val voiceModeShown: Boolean = false,
        val identity: ScreenState<SelfAccountIdentity> = ScreenState.Loading,
        val account: ScreenState<AccountSettings> = ScreenState.Loading,
        val access: ScreenState<AdministrationAccess> = ScreenState.Loading,
        val billing: ScreenState<TenantBilling> = ScreenState.Loading,
    ) {
        /** The tabs the loaded access allows. Empty until access has loaded. */
        val administrationTabs: List<AdministrationTab>
            get() = access.value?.let { AdministrationTab.available(it) }.orEmpty()

        /** One stale-data error for the identity, account and access reads: the first failure wins. */
        val refreshFailure: ApiError?
            get() = identity.refreshFailure ?: account.refreshFailure ?: access.refreshFailure
    }

    /**
     * All writes go through `update`, so the concurrent children in `load` cannot overwrite each
     * other's fields.
     */
    private val mutableState = MutableStateFlow(State())
    /**
     * This must be initialised before the `part` calls below, because property initialisers run in
     * order; otherwise `part` would see null and drop every snapshot.
     */
    private val snapshots: ScreenSnapshots? = sources.snapshots

    // Each read caches under its own snapshot key and reports failures with its own event.
    private val identity = part("identity", SelfAccountIdentity.serializer(), "settings_identity_failed")
    private val account = part("account", AccountSettings.serializer(), "settings_account_failed")
    private val access = part("access", AdministrationAccess.serializer(), "settings_access_failed")
    private val billing = part("billing", TenantBilling.serializer(), "settings_billing_failed")

    /** Privacy section, backed by its own profile snapshot. */
    val privacy = PrivacyModel(
        api = ProfileApi(sources.client),
        reporter = reporter,
        snapshot = snapshots?.of("overview-profile", MessengerProfile.serializer()),
        onPreviewHidden = onPreviewHidden,
    )

    val state: StateFlow<State> = mutableState.asStateFlow()
    /**
     * CachedRead passes a transform here, such as `Loading` to restored data, and only the
     * `identity` slot of the current state is replaced.
     */
    private val identityUpdate: ((ScreenState<SelfAccountIdentity>) -> ScreenState<SelfAccountIdentity>) -> Unit =
        { change -> mutableState.update { it.copy(identity = change(it.identity)) } }
    private val accountUpdate: ((ScreenState<AccountSettings>) -> ScreenState<AccountSettings>) -> Unit =
        { change -> mutableState.update { it.copy(account = change(it.account)) } }
    private val accessUpdate: ((ScreenState<AdministrationAccess>) -> ScreenState<AdministrationAccess>) -> Unit =
        { change -> mutableState.update { it.copy(access = change(it.access)) } }
    private val billingUpdate: ((ScreenState<TenantBilling>) -> ScreenState<TenantBilling>) -> Unit =
        { change -> mutableState.update { it.copy(billing = change(it.billing)) } }

    /**
     * `coroutineScope` returns only when every child has finished, and a failure thrown by one
     * child cancels the others.
     */
    suspend fun load() {
        coroutineScope {
            launch {
                val shown = switches.hermes()
                mutableState.update { it.copy(hermesShown = shown) }
            }
            launch {
                val shown = switches.voiceMode()
                mutableState.update { it.copy(voiceModeShown = shown) }
            }
            // Privacy loads alongside the other reads and keeps its own state, separate from
            // `State`.
            launch { privacy.load() }
            launch {
                // Restore runs before reload, so cached data can show while the network call is
                // still pending.
                identity.restore(identityUpdate)
                loadIdentity()
            }
            launch {
                account.restore(accountUpdate)
                loadAccount()
            }
            launch {
                access.restore(accessUpdate)
                loadAccess()
            }
            launch {
                billing.restore(billingUpdate)
                loadBilling()
            }
        }
    }

    /**
     * Each of these `loadX` methods can also be called alone to retry one read, and returns the
     * outcome that CachedRead reports.
     */
    suspend fun loadIdentity(): RefreshOutcome =
        identity.reload(identityUpdate) { accountApi.identity() }

    suspend fun loadAccount(): RefreshOutcome =
        account.reload(accountUpdate) { timezoneAccount.settings() }

    suspend fun loadAccess(): RefreshOutcome =
        access.reload(accessUpdate) { administrationApi.access() }

    suspend fun loadBilling(): RefreshOutcome =
        billing.reload(billingUpdate) { billingApi.balance() }

    /**
     * For example, `part("billing", …)` caches under `overview-billing` and reports
     * `settings_billing_failed`. A `name` of `profile` would clash with the privacy snapshot key.
     * With no `snapshots`, the read has no cache.
     */
    private fun <T : Any> part(
        name: String,
        serializer: KSerializer<T>,
        failedEvent: String,
    ) = CachedRead(
        snapshot = snapshots?.of("overview-$name", serializer),
        failed = { error: Throwable -> reporter.failed(failedEvent, error) },
    )
}
