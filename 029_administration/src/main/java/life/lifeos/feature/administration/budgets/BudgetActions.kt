package life.lifeos.feature.administration.budgets

/** Callbacks the editor uses to edit a budget amount and to save it. */
class BudgetActions(
    val edit: (scopeId: String, amount: String) -> Unit,
    val save: (scopeId: String) -> Unit,
)
