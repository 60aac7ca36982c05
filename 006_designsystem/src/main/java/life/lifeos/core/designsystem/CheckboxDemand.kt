package life.lifeos.core.designsystem

/** A pending checkbox demand: its hint and the attempt number. */
public class CheckboxDemand(public val hint: String, attempt: Int) {
  /**
   * The attempt number is stored as given, with no range check.
   */
  public val attempt: Int = attempt
}
