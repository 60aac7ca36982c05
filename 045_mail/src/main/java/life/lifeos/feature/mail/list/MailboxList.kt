package life.lifeos.feature.mail.list

/** 收件箱列表的输入：当前账号与筛选。 */
internal class MailboxList(val accountId: String, val search: MailSearch)
