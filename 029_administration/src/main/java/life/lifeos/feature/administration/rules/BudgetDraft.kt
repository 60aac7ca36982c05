package life.lifeos.feature.administration.rules

import java.util.Locale
import kotlin.math.roundToLong
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.contracts.SetProviderBudget

/**
 * Brouillon d'un budget fournisseur.
 * Le montant saisi reste du texte ; il est converti en cents à la demande.
 */
data class BudgetDraft(
    val budget: ProviderBudget,
    val amount: String = initialAmount(budget),
    private val pending: SetProviderBudget? = null,
) {
    /** Montant saisi, en cents. Null tant que la saisie n'est pas un montant sain. */
    val cents: Long?
        get() {
            if (!amountPattern.matches(amount)) return null
            val euros = amount.replace(',', '.').toDoubleOrNull() ?: return null
            // Rounding absorbs binary error: "12.34" becomes 1234 even if the product lands at
            // 1233.999….
            return (euros * CENTS).roundToLong()
        }

    /** Plancher côté client : le plus grand des plafonds souhaité et observé. */
    val increaseFloor: Double
        get() = maxOf(budget.desiredLimitCents ?: 0.0, budget.observedLimitCents ?: 0.0)

    /**
     * Identical text keeps this draft, so the pending token survives.
     */
    fun edit(text: String): BudgetDraft =
        if (text == amount) this else copy(amount = text, pending = null)

    fun isValid(): Boolean {
        val v = cents ?: return false
        // The floor is exclusive: with a floor of 5000, "50" gives 5000 and is rejected.
        return v > increaseFloor && v <= budget.maximumLimitCents
    }

    /**
     * Une intention : le même jeton d'idempotence tant que le montant ne change pas.
     * Modifier le montant efface le jeton, donc rend l'intention réémettable.
     */
    fun intent(newRequestId: () -> String): Pair<BudgetDraft, SetProviderBudget>? {
        val v = cents ?: return null
        if (!isValid()) return null
        // A pending intent is returned as is, so repeated submits reuse one clientRequestId.
        pending?.let { return this to it }
        val emitted = SetProviderBudget(
            clientRequestId = newRequestId(),
            expectedRevision = budget.revision,
            limitCents = v.toDouble(),
        )
        return copy(pending = emitted) to emitted
    }

    companion object {
        private const val CENTS = 100
        private val amountPattern = Regex("""\d+(?:[.,]\d{1,2})?""")

        /**
         * 1234.0 cents gives "12.34"; a null desired limit gives empty text.
         */
        fun initialAmount(budget: ProviderBudget): String =
            budget.desiredLimitCents?.let { String.format(Locale.ROOT, "%.2f", it / CENTS) }.orEmpty()
    }
}
