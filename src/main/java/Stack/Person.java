/*
 * Holds a person's name, set in the constructor and read back.
 */
package Stack;

public class Person {
  /**
   * Attributes
   */
  private String name;
  
  public Person(final String name) {
    this.name = name;
  }
  
  public String getName() {
    return this.name;
  }
}
