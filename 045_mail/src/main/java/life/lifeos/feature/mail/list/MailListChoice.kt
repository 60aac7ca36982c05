package life.lifeos.feature.mail.list

/**
 * What the reader chose for one mailbox list: the folder [label], the [filter] and the [search],
 * with the setters the folder bar and the filter sheet call.
 */
class MailListChoice(
    val label: String,
    val filter: MailListFilter,
    val search: MailSearch,
    val chooseLabel: (String) -> Unit,
    val changeFilter: (MailListFilter) -> Unit,
)
