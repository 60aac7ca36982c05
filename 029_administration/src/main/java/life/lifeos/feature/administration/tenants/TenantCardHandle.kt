package life.lifeos.feature.administration.tenants

import kotlinx.coroutines.CoroutineScope

/** Handles for one tenant card. */
internal class TenantCardHandle(
    val model: TenantCardModel,
    val quotaReset: QuotaResetModel,
    val scope: CoroutineScope,
)
