package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.ProviderBudget

/**
 * Intégrité multi-réponses des budgets.
 *
 * Une réponse arrivée en retard ne remplace pas un budget dont la révision connue
 * est plus récente ; sinon la version reçue l'emporte.
 */
object BudgetRevisions {
    /**
     * The result follows incoming: budgets absent from it are dropped.
     */
    fun merge(current: List<ProviderBudget>?, incoming: List<ProviderBudget>): List<ProviderBudget> =
        incoming.map { next ->
            val existing = current?.firstOrNull { it.scopeId == next.scopeId }
                ?: return@map next
            // Equal revisions keep the incoming copy.
            if (isNewer(existing.revision, next.revision)) existing else next
        }

    fun replace(current: List<ProviderBudget>, incoming: ProviderBudget): List<ProviderBudget> =
        current.map { budget ->
            if (budget.scopeId == incoming.scopeId && !isNewer(budget.revision, incoming.revision)) {
                incoming
            } else {
                budget
            }
        }

    /**
     * All-digit revisions compare by value: "10" beats "9", and "007" equals "7". Any other
     * revision uses plain string order.
     */
    fun isNewer(revision: String, other: String): Boolean {
        val left = digits(revision)
        val right = digits(other)
        return if (left != null && right != null) {
            if (left.length != right.length) left.length > right.length else left > right
        } else {
            revision > other
        }
    }

    /** Révision purement numérique sans zéros initiaux, ou null si elle ne l'est pas. */
    private fun digits(revision: String): String? {
        if (revision.isEmpty() || !revision.all { it in '0'..'9' }) return null
        // An all-zero revision normalises to "0".
        return revision.trimStart('0').ifEmpty { "0" }
    }
}
