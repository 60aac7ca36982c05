package life.lifeos.feature.mail.list

/** 当前账号线程列表面的数据快照。 */
class ThreadsPane(
    val state: MailThreadFeed.State,
    val kind: ListKind,
    val selected: String?,
    val typed: String,
)
