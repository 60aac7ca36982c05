package life.lifeos.feature.studio.model

/** One QuickAction with its hint and whether it is enabled. */
public class QuickRow(public val action: QuickAction, public val hint: Words, public val enabled: Boolean)
