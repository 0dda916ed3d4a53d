package aspects.events;

import java.util.EventObject;

/**
 * One provenance event of a traced object: which run and message it belongs to, and either a
 * binding (variable and value) or the object's state at the start or end of an operation.
 */
public class BGMEvent extends EventObject {
  private final String executionId;
  
  private final String className;
  
  private final String messageId;
  
  private String variable;
  
  private String value;
  
  /**
   * This is null on newBinding events.
   */
  private String state;
  
  /**
   * The source is the traced object. Bindings set variable and value, and operation events set
   * state. Whatever is not set stays null.
   */
  public BGMEvent(final Object source, final String executionId, final String className, final String messageId) {
    super(source);
    this.executionId = executionId;
    this.className = className;
    this.messageId = messageId;
  }
  
  public String getExecutionId() {
    return this.executionId;
  }
  
  public String getClassName() {
    return this.className;
  }
  
  public String getMessageId() {
    return this.messageId;
  }
  
  public String getVariable() {
    return this.variable;
  }
  
  public void setVariable(final String variable) {
    this.variable = variable;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public void setValue(final String value) {
    this.value = value;
  }
  
  public String getState() {
    return this.state;
  }
  
  public void setState(final String state) {
    this.state = state;
  }
}
