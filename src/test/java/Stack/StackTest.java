/*
 * Checks Stack's plain behaviour: a new stack is empty, elements pop last in, first out while the
 * size counts down, and popping past the bottom fails.
 */
package Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StackTest {
  @Test
  void newStackIsEmpty() {
    Stack stack = new Stack();
    assertTrue(stack.isEmpty());
    assertEquals(0, stack.getSize());
  }
  
  @Test
  void popsInReverseOrderOfPush() {
    Stack stack = new Stack();
    for (String name : new String[] {"Ada", "Grace", "Alan"}) {
      stack.push(new Person(name));
    }
    assertEquals(3, stack.getSize());
    assertEquals("Alan", stack.pop().getName());
    assertEquals("Grace", stack.pop().getName());
    assertEquals(1, stack.getSize());
    assertFalse(stack.isEmpty());
    assertEquals("Ada", stack.pop().getName());
    assertTrue(stack.isEmpty());
  }
  
  @Test
  void popOnEmptyStackThrowsAndKeepsSizeZero() {
    Stack stack = new Stack();
    stack.push(new Person("Ada"));
    stack.pop();
    // Popping an empty stack throws NullPointerException, and the size stays at 0 instead of going
    // negative.
    assertThrows(NullPointerException.class, stack::pop);
    assertEquals(0, stack.getSize());
    assertTrue(stack.isEmpty());
  }
}
