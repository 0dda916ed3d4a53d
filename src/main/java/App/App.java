package App;

import Stack.Person;
import Stack.Stack;

/**
 * Pushes three persons, pops them back (last in, first out) and leaves the provenance records of
 * every traced step in bindings.csv.
 */
public class App {
  public static void main(final String[] args) {
    Stack stack = new Stack();
    stack.push(new Person("Ada"));
    stack.push(new Person("Grace"));
    stack.push(new Person("Alan"));
    // The loop stops on the size count alone, so it pops exactly the three persons pushed, in the
    // order Alan, Grace, Ada.
    while (!stack.isEmpty()) {
      Person p = stack.pop();
      System.out.println("Popped " + p.getName() + ", size now " + stack.getSize());
    }
    System.out.println("The provenance records are in bindings.csv");
  }
}
