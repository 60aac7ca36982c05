/*
 * Publication data: its account, title, time text and counts.
 */
package life.lifeos.core.designsystem

class PublicationContent(val account: PublicationAccount, val title: String, val time: String, val counts: PublicationCounts)
