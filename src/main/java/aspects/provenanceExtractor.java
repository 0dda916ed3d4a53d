/*
 * Records the provenance of traced objects as variable and value bindings grouped by message id.
 * Creation advice pairs its before and after calls through the creations map, and the per-call
 * helpers record inputs, starter, source, state transition, target, output and attributes. State
 * rules, initial states and attribute lists are read from provenance.properties on the classpath.
 * Each record becomes a BGMEvent that fire passes to bgmm. A state transition raises the version
 * of an object's UUID, so its ids before and after a change differ only in the suffix after the
 * underscore.
 */
package aspects;

import aspects.events.BGMEvent;
import aspects.events.BGMEventListener;
import aspects.events.BGMEventManager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.aspectj.lang.JoinPoint;

/**
 * The provenance aspect in its compiled form. Woven classes call it through the ajc$ methods:
 * the inter-type members of Identified, the constructor advice, and the accessors that their
 * around advice inlines. Every record goes out as an event through bgmm, whose one listener
 * writes it to bindings.csv in the working directory.
 */
public class provenanceExtractor {
  /**
   * Attributes
   */
  private static final String EXECUTION_ID = IdentifiersManager.randomUUID();
  
  /**
   * Keys used here: "<Class>.<Class>.stD", "<Class>.sourceState", "<Class>.<method>.<state>" and
   * "<Class>.attributes". The Properties object is static and mutable, so a change made through
   * its accessor affects every later call.
   */
  private static final Properties propertiesMemory = new Properties();
  
  private static Integer n = 0;
  
  private static final BGMEventManager bgmm = new BGMEventManager();
  
  private static final provenanceExtractor ajc$perSingletonInstance;
  
  /**
   * The message id of each creation between its before and its after advice.
   */
  private final Map<Identified, String> creations = new HashMap<>();
  
  static {
    // Loads from the classpath root; an IOException aborts class initialization as an
    // UncheckedIOException, so the aspect cannot run without its rules.
    try (InputStream in = provenanceExtractor.class.getResourceAsStream("/provenance.properties")) {
      propertiesMemory.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // Opens bindings.csv once per JVM, and FileWriter truncates an existing file, so each run
    // starts from a fresh header.
    bgmm.addListener(new BindingsWriter("bindings.csv"));
    ajc$perSingletonInstance = new provenanceExtractor();
  }
  
  public static provenanceExtractor aspectOf() {
    return ajc$perSingletonInstance;
  }
  
  /**
   * A traced object: it holds an identifier and a state, both declared by this aspect.
   */
  public interface Identified {
    /**
     * Accessors for the uuid and stateSM fields that each implementing class holds itself; the
     * static helpers below reach those fields only through them.
     */
    UUID ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid();
    
    void ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(UUID uuid);
    
    String ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM();
    
    void ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(String stateSM);
    
    UUID getUUID();
    
    void setUUID(UUID uuid);
    
    String getStateSM();
    
    void setStateSM(String s);
  }
  
  public static class IdentifiersManager {
    public static String randomUUID() {
      return java.util.UUID.randomUUID().toString();
    }
    
    /**
     * An Identified object's own identifier; any other object gets a new one of its own.
     */
    public static UUID getIdentifier(final Object o) {
      // An Identified object keeps its id across calls, so its records name the same object and
      // show its version. Any other object, such as a Person, gets a fresh random part and version
      // 1 on every call.
      if (o instanceof Identified) {
        return ((Identified) o).getUUID();
      }
      return new UUID(o.getClass().getSimpleName());
    }
  }
  
  /**
   * Constructor advice. The before advice runs ahead of the inter-type field setup, so it writes
   * nothing that needs the new object's identifier or state.
   */
  public void ajc$before$aspects_provenanceExtractor$1$2071f56e(final Identified target, final JoinPoint thisJoinPoint) {
    String className = target.getClass().getSimpleName();
    // The id joins the class name, "new" and a random part, e.g. StackEl-new-<random>; the tests
    // find creation messages by this prefix.
    String messageId = className + "-new-" + IdentifiersManager.randomUUID();
    this.creations.put(target, messageId);
    // stateSM is still null here, so getCurrentState reports an empty state.
    fireState("operationStart", target, messageId);
    provenance(EXECUTION_ID, target, messageId, "operationStartTime", String.valueOf(new Date().getTime()));
  }
  
  public void ajc$after$aspects_provenanceExtractor$2$2071f56e(final Identified target, final JoinPoint thisJoinPoint) {
    String className = target.getClass().getSimpleName();
    // Removing the entry pairs this call with the before advice of the same object and keeps
    // finished creations out of the map.
    String messageId = this.creations.remove(target);
    provenance(EXECUTION_ID, target, messageId, "operationEndTime", String.valueOf(new Date().getTime()));
    provenance(EXECUTION_ID, target, messageId, "operation", messageId);
    provenance(EXECUTION_ID, target, messageId, "target", target.getUUID().getCompleteUUID());
    // For a constructor the method part of the key is the class name, e.g. StackEl.StackEl.stD.
    // ProvenanceTest expects a new StackEl to get the state unlinked from StackEl.sourceState. No
    // version is raised here, so a new object stays at _1.
    if (propertiesMemory.getProperty(className + "." + className + ".stD") != null) {
      String state = propertiesMemory.getProperty(className + ".sourceState");
      target.setStateSM(state);
      provenance(EXECUTION_ID, target, messageId, "targetState", state);
    }
    fireState("operationEnd", target, messageId);
  }
  
  /**
   * Maps a null state to an empty string; stateSM is null before the field setup in the
   * constructor has run.
   */
  private String getCurrentState(final Identified target) {
    String state = target.getStateSM();
    return state == null ? "" : state;
  }
  
  private void provenance(final String executionId, final Identified target, final String messageId, final String variable, final String value) {
    // The target is the event's source, and its runtime simple name fills the className column.
    BGMEvent binding = new BGMEvent(target, executionId, target.getClass().getSimpleName(), messageId);
    binding.setVariable(variable);
    binding.setValue(value);
    fire("newBinding", binding);
  }
  
  /**
   * Fires the event called name for the message, carrying the target's current state.
   */
  private void fireState(final String name, final Identified target, final String messageId) {
    BGMEvent e = new BGMEvent(target, EXECUTION_ID, target.getClass().getSimpleName(), messageId);
    e.setState(getCurrentState(target));
    fire(name, e);
  }
  
  /**
   * If a listener throws, its stack trace is printed and the traced call continues. An unknown
   * event name makes fireEvent throw IllegalArgumentException, which is not caught here.
   */
  private static void fire(final String name, final BGMEvent e) {
    try {
      bgmm.fireEvent(name, e);
    } catch (InvocationTargetException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns a new random id on each call; its arguments do not change the result.
   */
  private String beforeManagement(final Identified target, final String methodName, final String messageId) {
    return IdentifiersManager.randomUUID();
  }
  
  private void afterManagement(final Identified target, final String methodName, final String messageId, final String replyId) {
    provenance(EXECUTION_ID, target, messageId, "replyMessage", replyId);
  }
  
  private void provenanceBeforeExecution(final Identified target, final Method method, final Object[] args, final String messageId, final String starter, final Boolean seqD, final Boolean classD, final Boolean stD) {
    // Each non-null argument becomes one input binding, and a null argument leaves no record, so
    // setPrecedingEl(null) shows no input.
    for (Object arg : args) {
      if (arg != null) {
        provenance(EXECUTION_ID, target, messageId, "input", IdentifiersManager.getIdentifier(arg).getCompleteUUID());
      }
    }
    if (seqD) {
      provenance(EXECUTION_ID, target, messageId, "starter", starter);
    }
  }
  
  /**
   * With stD, a transition "<Class>.<method>.<current state>" in the properties moves the target
   * to its next state and raises its identifier's version. With classD, each non-null field named
   * in "<Class>.attributes" is recorded as an attribute.
   */
  private void provenanceAfterExecution(final Identified target, final Method method, final Object[] args, final String messageId, final Object rtn, final String sourceId, final Boolean seqD, final Boolean classD, final Boolean stD) {
    String className = target.getClass().getSimpleName();
    // target is read only after a possible version raise. With the transition the tests check,
    // source ends in _1 and target ends in _2.
    provenance(EXECUTION_ID, target, messageId, "source", sourceId);
    provenance(EXECUTION_ID, target, messageId, "operation", messageId);
    if (stD) {
      String sourceState = getCurrentState(target);
      // Example: a StackEl in state unlinked, after setPrecedingEl, looks up
      // StackEl.setPrecedingEl.unlinked. If that key has no entry, there is no transition and the
      // version stays the same.
      String targetState = propertiesMemory.getProperty(className + "." + method.getName() + "." + sourceState);
      if (targetState != null) {
        target.setStateSM(targetState);
        target.getUUID().newVersion();
        provenance(EXECUTION_ID, target, messageId, "sourceState", sourceState);
        provenance(EXECUTION_ID, target, messageId, "targetState", targetState);
      }
    }
    provenance(EXECUTION_ID, target, messageId, "target", target.getUUID().getCompleteUUID());
    if (rtn != null) {
      provenance(EXECUTION_ID, target, messageId, "output", IdentifiersManager.getIdentifier(rtn).getCompleteUUID());
    }
    if (classD) {
      // Names are comma-separated and trimmed. getDeclaredField finds only fields declared by the
      // target's own class; a missing name has its error printed and is skipped, and the other
      // names are still recorded.
      for (String name : propertiesMemory.getProperty(className + ".attributes").split(",")) {
        try {
          Field field = target.getClass().getDeclaredField(name.trim());
          // Needed to read private fields such as StackEl.content.
          field.setAccessible(true);
          Object attribute = field.get(target);
          if (attribute != null) {
            provenance(EXECUTION_ID, target, messageId, "attribute", IdentifiersManager.getIdentifier(attribute).getCompleteUUID());
          }
        } catch (ReflectiveOperationException e) {
          e.printStackTrace();
        }
      }
    }
    // Fired last, so the state it carries is the one after any transition.
    fireState("operationEnd", target, messageId);
  }
  
  /**
   * Writes each event as one CSV line, flushed at once.
   */
  private static class BindingsWriter implements BGMEventListener {
    private final PrintWriter out;
    
    /**
     * The header is written once per writer, and only one writer is registered, so bindings.csv
     * has one header per run.
     */
    BindingsWriter(final String fileName) {
      try {
        this.out = new PrintWriter(new FileWriter(fileName), true);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      this.out.println("executionId,messageId,className,variable,value");
    }
    
    @Override
    public void operationStart(final BGMEvent e) {
      write(e, "operationStart", e.getState());
    }
    
    @Override
    public void operationEnd(final BGMEvent e) {
      write(e, "operationEnd", e.getState());
    }
    
    @Override
    public void newBinding(final BGMEvent e) {
      write(e, e.getVariable(), e.getValue());
    }
    
    private void write(final BGMEvent e, final String variable, final String value) {
      // Columns follow the header order. operationStart and operationEnd rows put the event name
      // in the variable column and the state, often empty, in the value column.
      this.out.println(String.join(",", e.getExecutionId(), e.getMessageId(), e.getClassName(), variable, value));
    }
  }
  
  /**
   * inter-type declarations on Identified
   */
  public static void ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(final Identified ajc$this_) {
    ajc$this_.ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(new UUID(ajc$this_.getClass().getSimpleName()));
  }
  
  public static void ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(final Identified ajc$this_) {
    // Every traced object starts with an empty state until the creation after advice sets an
    // initial one.
    ajc$this_.ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM("");
  }
  
  public static UUID ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$getUUID(final Identified ajc$this_) {
    return ajc$this_.ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid();
  }
  
  public static void ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$setUUID(final Identified ajc$this_, final UUID uuid) {
    ajc$this_.ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(uuid);
  }
  
  public static String ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$getStateSM(final Identified ajc$this_) {
    return ajc$this_.ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM();
  }
  
  public static void ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$setStateSM(final Identified ajc$this_, final String s) {
    ajc$this_.ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(s);
  }
  
  /**
   * Accessors inlined into the around advice of woven classes
   */
  public static Properties ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory() {
    return propertiesMemory;
  }
  
  public static String ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID() {
    return EXECUTION_ID;
  }
  
  public static Integer ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() {
    return n;
  }
  
  public static void ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(final Integer value) {
    n = value;
  }
  
  public static BGMEventManager ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm() {
    return bgmm;
  }
  
  /**
   * This and the inline methods below forward to the private member on the given aspect instance,
   * passing their arguments through unchanged.
   */
  public static String ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(final provenanceExtractor aspect, final Identified target) {
    return aspect.getCurrentState(target);
  }
  
  public static void ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(final provenanceExtractor aspect, final String executionId, final Identified target, final String messageId, final String variable, final String value) {
    aspect.provenance(executionId, target, messageId, variable, value);
  }
  
  /**
   * The parameter type is Identified, so for a non-null target this returns the target's own
   * identifier and never a fresh one.
   */
  public static UUID ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(final Identified target) {
    return IdentifiersManager.getIdentifier(target);
  }
  
  public static String ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(final provenanceExtractor aspect, final Identified target, final String methodName, final String messageId) {
    return aspect.beforeManagement(target, methodName, messageId);
  }
  
  public static void ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(final provenanceExtractor aspect, final Identified target, final String methodName, final String messageId, final String replyId) {
    aspect.afterManagement(target, methodName, messageId, replyId);
  }
  
  public static void ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(final provenanceExtractor aspect, final Identified target, final Method method, final Object[] args, final String messageId, final String starter, final Boolean seqD, final Boolean classD, final Boolean stD) {
    aspect.provenanceBeforeExecution(target, method, args, messageId, starter, seqD, classD, stD);
  }
  
  public static void ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(final provenanceExtractor aspect, final Identified target, final Method method, final Object[] args, final String messageId, final Object rtn, final String sourceId, final Boolean seqD, final Boolean classD, final Boolean stD) {
    aspect.provenanceAfterExecution(target, method, args, messageId, rtn, sourceId, seqD, classD, stD);
  }
}
