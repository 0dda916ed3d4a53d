/*
 * Tests the links between the provenance messages that push and pop produce. find regroups the
 * shared bindings.csv by message id and keeps the messages whose id has a given prefix and whose
 * variable has a given value. The file is written by the aspect's single writer for the whole JVM,
 * so each test finds its own records through the ids of the objects it creates.
 */
package Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aspects.provenanceExtractor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Reads the records that the aspect writes to bindings.csv in the working directory.
 */
class ProvenanceTest {
  /**
   * The messages whose id starts with prefix and whose variable has value, in file order, each as
   * its variable -> value records.
   */
  private static List<Map<String, String>> find(final String prefix, final String variable, final String value) throws IOException {
    // LinkedHashMap keeps message ids in order of first appearance, which the tests rely on when
    // they index results. In the inner HashMap, a later record with the same variable overwrites
    // an earlier one.
    Map<String, Map<String, String>> messages = new LinkedHashMap<>();
    for (String line : Files.readAllLines(Path.of("bindings.csv"))) {
      // A limit of -1 keeps a trailing empty field, e.g. an operationStart row with an empty state
      // still splits into five fields. The header row ends up under the key "messageId" and
      // matches no prefix.
      String[] record = line.split(",", -1);
      messages.computeIfAbsent(record[1], k -> new HashMap<>()).put(record[3], record[4]);
    }
    return messages.entrySet().stream()
        .filter(e -> e.getKey().startsWith(prefix) && value.equals(e.getValue().get(variable)))
        .map(Map.Entry::getValue).toList();
  }
  
  /**
   * Fails unless exactly one message matched.
   */
  private static Map<String, String> only(final List<Map<String, String>> messages) {
    assertEquals(1, messages.size());
    return messages.get(0);
  }
  
  @Test
  void pushRecordsCreationLinkAndSetTop() throws IOException {
    Stack stack = new Stack();
    stack.push(new Person("Ada"));
    String stackId = stack.getUUID().getCompleteUUID();
    Map<String, String> setTop = only(find("Stack-setTop-", "target", stackId));
    String elId = setTop.get("input");
    assertTrue(setTop.get("operation").startsWith("Stack-setTop-"));
    assertEquals(stackId, setTop.get("source"));
    assertEquals(elId, setTop.get("attribute"));
    assertNotNull(setTop.get("starter"));
    assertNotNull(setTop.get("replyMessage"));
    
    // The first element's setPrecedingEl receives null, which produces no input binding. The
    // link's source is the element's id before the state change, and it matches the target of its
    // creation.
    Map<String, String> link = only(find("StackEl-setPrecedingEl-", "target", elId));
    assertTrue(link.get("operation").startsWith("StackEl-setPrecedingEl-"));
    assertNull(link.get("input"));
    assertNotNull(link.get("starter"));
    assertNotNull(link.get("replyMessage"));
    Map<String, String> creation = only(find("StackEl-new-", "target", link.get("source")));
    assertTrue(creation.get("operation").startsWith("StackEl-new-"));
    assertNotNull(creation.get("operationStartTime"));
  }
  
  @Test
  void popRecordsContentAndElementBelow() throws IOException {
    Stack stack = new Stack();
    stack.push(new Person("Ada"));
    stack.push(new Person("Grace"));
    assertEquals("Grace", stack.pop().getName());
    List<Map<String, String>> setTops = find("Stack-setTop-", "target", stack.getUUID().getCompleteUUID());
    // The setTop messages appear in file order: first push, second push, then the pop. So the
    // input at index 0 is the lower element and the input at index 1 is the top element.
    String below = setTops.get(0).get("input");
    String top = setTops.get(1).get("input");
    // Person is not Identified, so its output id is a fresh id starting with "Person-".
    assertTrue(only(find("StackEl-getContent-", "target", top)).get("output").startsWith("Person-"));
    assertEquals(below, only(find("StackEl-getPrecedingEl-", "target", top)).get("output"));
    assertEquals(below, setTops.get(2).get("attribute"));
  }
  
  @Test
  void removedSeqDCountsForLaterCallsOnly() throws IOException {
    Properties properties = provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory();
    Stack stack = new Stack();
    // This Properties object is the aspect's shared static instance, so the finally block restores
    // the key for the later push and for other tests in this JVM.
    Object seqD = properties.remove("StackEl.setPrecedingEl.seqD");
    try {
      stack.push(new Person("Ada"));
    } finally {
      properties.put("StackEl.setPrecedingEl.seqD", seqD);
    }
    stack.push(new Person("Grace"));
    List<Map<String, String>> setTops = find("Stack-setTop-", "target", stack.getUUID().getCompleteUUID());
    Map<String, String> untraced = only(find("StackEl-setPrecedingEl-", "target", setTops.get(0).get("input")));
    assertNull(untraced.get("starter"));
    assertNull(untraced.get("replyMessage"));
    assertNotNull(untraced.get("operation"));
    assertNotNull(setTops.get(0).get("starter"));
    assertNotNull(setTops.get(0).get("replyMessage"));
    assertNotNull(only(find("StackEl-setPrecedingEl-", "target", setTops.get(1).get("input"))).get("starter"));
  }
  
  @Test
  void pushedElementGoesUnlinkedToLinkedWithNewVersion() throws IOException {
    Stack stack = new Stack();
    String stackId = stack.getUUID().getCompleteUUID();
    stack.push(new Person("Ada"));
    assertEquals(stackId, stack.getUUID().getCompleteUUID());
    String elId = only(find("Stack-setTop-", "target", stackId)).get("input");
    // setPrecedingEl moved the new element from unlinked to linked, which raised its version from
    // 1 to 2.
    assertTrue(elId.endsWith("_2"));
    Map<String, String> link = only(find("StackEl-setPrecedingEl-", "target", elId));
    // The source is the same id with version 1, e.g. StackEl-x_2 becomes StackEl-x_1; the
    // substring check works only for a one-digit version.
    assertEquals(elId.substring(0, elId.length() - 1) + "1", link.get("source"));
    assertEquals("unlinked", link.get("sourceState"));
    assertEquals("linked", link.get("targetState"));
    assertEquals("unlinked", only(find("StackEl-new-", "target", link.get("source"))).get("targetState"));
  }
}
