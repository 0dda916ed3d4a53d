package aspects;

/**
 * The identifier of a traced object: its class's simple name, a random part, and a version that
 * starts at 1 and is raised at each change of state.
 */
public class UUID {
  private final String className;
  
  private final String random;
  
  /**
   * Every identifier starts at version 1, and only newVersion raises it.
   */
  private int version = 1;
  
  public UUID(final String className) {
    this.className = className;
    this.random = provenanceExtractor.IdentifiersManager.randomUUID();
  }
  
  public void newVersion() {
    this.version++;
  }
  
  public String getCompleteUUID() {
    // For example, class StackEl at version 2 gives "StackEl-" + random + "_2".
    return this.className + "-" + this.random + "_" + this.version;
  }
}
