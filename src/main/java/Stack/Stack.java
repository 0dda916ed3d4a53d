/*
 * Keeps a linked stack of Person values, and each link read or write done by push and pop goes
 * through a wrapper that can record provenance for that call. push and pop build an AspectJ
 * JoinPoint from a static part prepared once in the static initializer. They hand it to a matching
 * *Advice method, which runs the plain *Body method between event and provenance calls on the
 * provenanceExtractor aspect. Each advice method looks up property keys of the form
 * Class.method.seqD, .classD and .stD to decide which kinds of tracing apply. The stack also
 * carries a uuid and a stateSM string through the provenanceExtractor.Identified interface, and
 * both are set up during construction.
 */
package Stack;

import aspects.UUID;
import aspects.events.BGMEvent;
import aspects.provenanceExtractor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements Identified so the aspect can read and write this instance's uuid and stateSM through
 * the accessor methods below. The advice methods use the stack itself as the traced target when
 * its top changes.
 */
public class Stack implements provenanceExtractor.Identified {
  /**
   * Attributes
   */
  private int size;
  
  /**
   * Newest element, or null when empty; older elements are reached by following getPrecedingEl
   * from here, so the chain runs from newest to oldest.
   */
  private StackEl top;
  
  /**
   * Constructor
   */
  public Stack() {
    // Builds the initialization join point from the static part set in the static block; class
    // initialization has finished before any constructor runs, so constructorJp is already set.
    JoinPoint point = Factory.makeJP(constructorJp, this,this);
    try {
      // The aspect's before advice runs before uuid, stateSM, size and top are initialised.
      provenanceExtractor.aspectOf().ajc$before$aspects_provenanceExtractor$1$2071f56e(this,point);
      // Initialises uuid here and stateSM on the next line through the aspect's field-init
      // helpers, before size and top are set.
      provenanceExtractor.ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(this);
      provenanceExtractor.ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(this);
      // Starts empty, with size 0 and no top element, which is the state isEmpty reports as empty.
      this.size = 0;
      this.top = null;
    } finally {
      // Runs in finally, so the aspect's after advice is called even when one of the steps above
      // throws.
      provenanceExtractor.aspectOf().ajc$after$aspects_provenanceExtractor$2$2071f56e(this,point);
    }
  }
  
  public int getSize() {
    return this.size;
  }
  
  public void push(final Person p) {
    // Wraps p in a new chain element that will become the top.
    StackEl stackEl = new StackEl(p);
    // Captures the current top before any change, so the new element is linked to the element that
    // was newest. On an empty stack this is null, and the new element becomes the bottom of the
    // chain.
    StackEl top = this.top;
    
    StackEl el = stackEl;
    // The join point records this stack as the caller, the new element as target and the old top
    // as the only argument, which is what jp.getArgs() later hands to the provenance calls.
    JoinPoint point = Factory.makeJP(setPrecedingElCallJp, this,el, top);
    // Links the new element to the old top through the wrapper. The advice reads the class of el
    // first, so el must be non-null, which holds because it was just created.
    setPrecedingElAdvice(this,el, top, point, provenanceExtractor.aspectOf(),el, null, point);
    
    StackEl newTop = stackEl;
    Stack stack = this;
    // Second join point: the stack is both caller and target, and the new element is the argument.
    JoinPoint setTopPoint = Factory.makeJP(pushSetTopJp, this,stack, newTop);
    // Makes the new element the top; the pushed value is reachable from the stack only after both
    // this and the link above.
    setTopAdvice(this,stack, newTop, setTopPoint, provenanceExtractor.aspectOf(),stack, null, setTopPoint);
    // Counted after both steps, so an exception in either wrapper leaves size unchanged. Example:
    // pushing onto an empty stack gives top = new element, its preceding link null, and size 1.
    this.size++;
  }
  
  public Person pop() {
    Person p = null;
    // Precondition: the stack must not be empty. With top null, getContentAdvice reads the class
    // of a null target to build its message id and throws NullPointerException before top or size
    // change.
    StackEl top = this.top;
    JoinPoint point = Factory.makeJP(getContentCallJp, this,top);
    // Reads the top element's Person through the wrapper; this value is what pop returns.
    p = ((Person) getContentAdvice(this,top, point, provenanceExtractor.aspectOf(),top, null, point));
    
    // Reads top again; nothing has changed it since the lines above, so this is the same element.
    StackEl currentTop = this.top;
    JoinPoint precedingPoint = Factory.makeJP(getPrecedingElCallJp, this,currentTop);
    // Fetches the element below the top, which becomes the new top; it is null when only one
    // element was left.
    StackEl el = ((StackEl) getPrecedingElAdvice(this,currentTop, precedingPoint, provenanceExtractor.aspectOf(),currentTop, null, precedingPoint));
    
    Stack stack = this;
    JoinPoint setTopPoint = Factory.makeJP(popSetTopJp, this,stack, el);
    // Uses the pop-specific join point and wrapper, so this setTop call has its own static part,
    // separate from the one push uses.
    setTopAdviceFromPop(this,stack, el, setTopPoint, provenanceExtractor.aspectOf(),stack, null, setTopPoint);
    // Example: after pushing A then B, top is B and B links to A. pop returns B's Person, sets top
    // to A and takes size from 2 to 1.
    this.size--;
    
    return p;
  }
  
  public boolean isEmpty() {
    // Emptiness is judged from size alone, not from top, so it relies on push and pop keeping the
    // two in step.
    if (this.size == 0) { 
      return true;
    } else { 
      return false;
    } 
  }
  
  /**
   * Private; push and pop reach it only through setTopBody and setTopBodyFromPop, inside their
   * wrappers.
   */
  private void setTop(final StackEl setTop) {
    this.top = setTop;
  }
  
  /**
   * This accessor and the three below give the aspect direct access to the uuid and stateSM fields
   * declared near the end of the class, with no tracing involved.
   */
  @Override
  public UUID ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid() {
    return this.uuid;
  }
  
  @Override
  public void ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(final UUID uuid) {
    this.uuid = uuid;
  }
  
  @Override
  public String ajc$interFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM() {
    return this.stateSM;
  }
  
  @Override
  public void ajc$interFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(final String stateSM) {
    this.stateSM = stateSM;
  }
  
  /**
   * Unwrapped step for push that sets the element's preceding link. The advice passes its target
   * cast back to StackEl here, not the el parameter.
   */
  private static final void setPrecedingElBody(final Stack self, final StackEl el, final StackEl precedingEl, final JoinPoint thisJoinPoint) {
    el.setPrecedingEl(precedingEl);
  }
  
  /**
   * Wrapper for the setPrecedingEl call in push. It derives a message id and three tracing flags
   * from the target's class and the method name. For a non-null target it then fires an
   * operationStart event, records the start time, runs the body, records the end time and reports
   * the outcome to the aspect. push passes the same join point as both call and jp.
   */
  private static final Object setPrecedingElAdvice(final Stack self, final StackEl el, final StackEl precedingEl, final JoinPoint call, final provenanceExtractor aspect, final provenanceExtractor.Identified target, final AroundClosure rc, final JoinPoint jp) {
    Object rtn = null;
    // The static part was built with makeMethodSig, so its signature is a MethodSignature;
    // getMethod resolves it to the reflective Method, whose name drives the keys below.
    Signature signature = jp.getSignature();
    MethodSignature methodSignature = (MethodSignature) signature;
    Method method = methodSignature.getMethod();
    provenanceExtractor.Identified identified = target;
    
    //ID_MSG creation
    String methodName = method.getName();
    // Uses the runtime class of the target, so a StackEl target yields "StackEl". The id then
    // reads StackEl-setPrecedingEl- followed by the value from randomUUID(), which is drawn again
    // on every call.
    String className = identified.getClass().getSimpleName();
    String ID_MSG = className + "-" + methodName + "-" + aspects.provenanceExtractor.IdentifiersManager.randomUUID();
    
    //Look up the tracing properties and define if the current method must be traced.
    String propertiesSeqDistributionName = className+"."+methodName+".seqD";
    String propertiesClassDistributionName = className+"."+methodName+".classD";
    String propertiesStateDistributionName = className+"."+methodName+".stD";
    // Each flag is true only when propertiesMemory holds a non-null entry for its key, e.g.
    // "StackEl.setPrecedingEl.seqD"; the entry values themselves are not used here.
    Boolean isMethodToFilter_SEQD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesSeqDistributionName) != null);
    Boolean isMethodToFilter_CLASSD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesClassDistributionName) != null);
    Boolean isMethodToFilter_STD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesStateDistributionName) != null);
    
    // Traced path. When this test fails, only the body runs, with no events or provenance records.
    if (identified != null) {
      // The start event carries the target, the aspect's EXECUTION_ID, the target's class name and
      // this call's id. It also carries the target's state from getCurrentState, taken before the
      // body runs.
      BGMEvent initMethod = new BGMEvent(target, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), (target.getClass().getSimpleName()), ID_MSG);
      initMethod.setState(provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(aspect, target));
      try {
        provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm().fireEvent("operationStart", initMethod);
      } catch (InvocationTargetException e) {
        // An InvocationTargetException from firing the event is printed and ignored, so the
        // operation still goes ahead; other exceptions are not caught here.
        e.printStackTrace();
      }
      // Takes the target's complete identifier before the body runs and passes it to the after
      // call below.
      String sourceID = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(identified).getCompleteUUID();
      
      String starter = "";
      // Only methods configured for seqD get a starter from beforeManagement; otherwise starter
      // keeps its initial value.
      if(isMethodToFilter_SEQD) {
        starter = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(aspect, identified, method.getName(), ID_MSG);
      }
      // Passes the join point's arguments (here the old top) along with all three flags, so the
      // aspect can decide for each kind what to record.
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(aspect, identified, method, jp.getArgs(), ID_MSG, starter, isMethodToFilter_SEQD, isMethodToFilter_CLASSD, isMethodToFilter_STD);
      
      // Provenance capturing
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationStartTime", String.valueOf((new Date().getTime())));
      
      // The actual link change. It runs between the operationStartTime and operationEndTime
      // records, each stamped with new Date().getTime() in milliseconds.
      setPrecedingElBody(self, ((StackEl) target), precedingEl, call);
      // setPrecedingEl returns nothing, so the result reported to the aspect is null.
      rtn = null;
      
      // Provenance capturing (after)
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationEndTime", String.valueOf((new Date().getTime())));
      
      // Reports the result and the sourceID taken before the body, under the same message id as
      // the start records.
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(aspect, identified, method, jp.getArgs(), ID_MSG, rtn, sourceID, isMethodToFilter_SEQD, isMethodToFilter_CLASSD, isMethodToFilter_STD);
      if(isMethodToFilter_SEQD) {
        // The seqD path closes with afterManagement, which receives a further value from
        // randomUUID() in addition to the call's id.
        provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(aspect, identified, method.getName(), ID_MSG, aspects.provenanceExtractor.IdentifiersManager.randomUUID());
      }
      // n is read and written back plus one only on the traced path; untraced calls leave it
      // unchanged.
      provenanceExtractor.ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() + 1);
      return rtn;
    }
    
    // Untraced path: the same body call and the same null result, with nothing sent to the aspect.
    setPrecedingElBody(self, ((StackEl) target), precedingEl, call);
    rtn = null;
    return rtn;
  }
  
  /**
   * Unwrapped step for push that replaces the stack's top through the private setTop.
   */
  private static final void setTopBody(final Stack self, final Stack target, final StackEl newTop, final JoinPoint thisJoinPoint) {
    target.setTop(newTop);
  }
  
  /**
   * Around advice for the setTop call made by push. The steps match setPrecedingElAdvice, but the
   * target is the stack itself. The property keys therefore take the form "Stack.setTop.seqD"
   * and so on, and the body casts the target back to Stack.
   */
  private static final Object setTopAdvice(final Stack self, final Stack target, final StackEl setTop, final JoinPoint call, final provenanceExtractor aspect, final provenanceExtractor.Identified identifiedTarget, final AroundClosure rc, final JoinPoint jp) {
    Object rtn = null;
    Signature signature = jp.getSignature();
    MethodSignature methodSignature = (MethodSignature) signature;
    Method method = methodSignature.getMethod();
    provenanceExtractor.Identified identified = identifiedTarget;
    
    //ID_MSG creation
    String methodName = method.getName();
    String className = identified.getClass().getSimpleName();
    String ID_MSG = className + "-" + methodName + "-" + aspects.provenanceExtractor.IdentifiersManager.randomUUID();
    
    //Look up the tracing properties and define if the current method must be traced.
    String propertiesSeqDistributionName = className+"."+methodName+".seqD";
    String propertiesClassDistributionName = className+"."+methodName+".classD";
    String propertiesStateDistributionName = className+"."+methodName+".stD";
    Boolean isMethodToFilter_SEQD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesSeqDistributionName) != null);
    Boolean isMethodToFilter_CLASSD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesClassDistributionName) != null);
    Boolean isMethodToFilter_STD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesStateDistributionName) != null);
    
    // Same traced path as in setPrecedingElAdvice. With the stack as target, the start event
    // carries the stack's state, and getIdentifier on the stack supplies sourceID.
    if (identified != null) {
      BGMEvent initMethod = new BGMEvent(identifiedTarget, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), (identifiedTarget.getClass().getSimpleName()), ID_MSG);
      initMethod.setState(provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(aspect, identifiedTarget));
      try {
        
        provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm().fireEvent("operationStart", initMethod);
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      String sourceID = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(identified).getCompleteUUID();
      
      String starter = "";
      if(isMethodToFilter_SEQD) {
        starter = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(aspect, identified, method.getName(), ID_MSG);
      }
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(aspect, identified, method, jp.getArgs(), ID_MSG, starter, isMethodToFilter_SEQD, isMethodToFilter_CLASSD, isMethodToFilter_STD);
      
      // Provenance capturing
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) identifiedTarget), ID_MSG, "operationStartTime", String.valueOf((new Date().getTime())));
      
      // The new top is the argument passed from push, so afterwards the stack's top is the freshly
      // pushed element.
      setTopBody(self, ((Stack) identifiedTarget), setTop, call);
      rtn = null;
      
      // Provenance capturing (after)
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) identifiedTarget), ID_MSG, "operationEndTime", String.valueOf((new Date().getTime())));
      
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(aspect, identified, method, jp.getArgs(), ID_MSG, rtn, sourceID, isMethodToFilter_SEQD, isMethodToFilter_CLASSD, isMethodToFilter_STD);
      if(isMethodToFilter_SEQD) {
        provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(aspect, identified, method.getName(), ID_MSG, aspects.provenanceExtractor.IdentifiersManager.randomUUID());
      }
      provenanceExtractor.ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() + 1);
      return rtn;
    }
    
    // The untraced path still sets the top, so push changes the stack whether or not tracing is
    // configured.
    setTopBody(self, ((Stack) identifiedTarget), setTop, call);
    rtn = null;
    return rtn;
  }
  
  /**
   * Unwrapped step for pop that returns the Person held by the element.
   */
  private static final Person getContentBody(final Stack self, final StackEl el, final JoinPoint thisJoinPoint) {
    return el.getContent();
  }
  
  /**
   * Wrapper for the getContent call in pop, following the same steps as setPrecedingElAdvice
   * except that the body returns a value. The target is the current top element, so for a StackEl
   * top the keys take the form "StackEl.getContent.seqD".
   */
  private static final Object getContentAdvice(final Stack self, final StackEl el, final JoinPoint call, final provenanceExtractor aspect, final provenanceExtractor.Identified target, final AroundClosure rc, final JoinPoint jp) {
    Object rtn = null;
    Signature signature = jp.getSignature();
    MethodSignature methodSignature = (MethodSignature) signature;
    Method method = methodSignature.getMethod();
    provenanceExtractor.Identified identified = target;
    
    //ID_MSG creation
    String methodName = method.getName();
    String className = identified.getClass().getSimpleName();
    String ID_MSG = className + "-" + methodName + "-" + aspects.provenanceExtractor.IdentifiersManager.randomUUID();
    
    //Look up the tracing properties and define if the current method must be traced.
    String propertiesSeqDistributionName = className+"."+methodName+".seqD";
    String propertiesClassDistributionName = className+"."+methodName+".classD";
    String propertiesStateDistributionName = className+"."+methodName+".stD";
    Boolean isMethodToFilter_SEQD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesSeqDistributionName) != null);
    Boolean isMethodToFilter_CLASSD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesClassDistributionName) != null);
    Boolean isMethodToFilter_STD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesStateDistributionName) != null);
    
    if (identified != null) {
      BGMEvent initMethod = new BGMEvent(target, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), (target.getClass().getSimpleName()), ID_MSG);
      initMethod.setState(provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(aspect, target));
      try {
   
        provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm().fireEvent("operationStart", initMethod);
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      String sourceID = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(identified).getCompleteUUID();
      
      String starter = "";
      if(isMethodToFilter_SEQD) {
        starter = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(aspect, identified, method.getName(), ID_MSG);
      }
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(aspect, identified, method, jp.getArgs(), ID_MSG, starter, isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      
      // Provenance capturing
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationStartTime", String.valueOf((new Date().getTime())));
      
      // Unlike the setter wrappers, this keeps the body's result in rtn, reports it to
      // provenanceAfterExecution and returns it; pop casts it back to Person.
      rtn = getContentBody(self, ((StackEl) target), call);
      
      // Provenance capturing (after)
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationEndTime", String.valueOf((new Date().getTime())));
      
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(aspect, identified, method, jp.getArgs(), ID_MSG, rtn, sourceID,isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      if(isMethodToFilter_SEQD) {
        provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(aspect, identified, method.getName(), ID_MSG, aspects.provenanceExtractor.IdentifiersManager.randomUUID());
      }
      provenanceExtractor.ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() + 1);
      return rtn;
    }
    
    // Untraced path returns the same Person without any records.
    rtn = getContentBody(self, ((StackEl) target), call);
    return rtn;
  }
  
  /**
   * Unwrapped step for pop that returns the element below. For an element pushed onto an empty
   * stack this is null, since push linked it to a null top.
   */
  private static final StackEl getPrecedingElBody(final Stack self, final StackEl el, final JoinPoint thisJoinPoint) {
    return el.getPrecedingEl();
  }
  
  /**
   * Wrapper for the getPrecedingEl call in pop. It uses the same steps and key pattern as
   * getContentAdvice, with the top element as target and the element beneath it as the result.
   */
  private static final Object getPrecedingElAdvice(final Stack self, final StackEl el, final JoinPoint call, final provenanceExtractor aspect, final provenanceExtractor.Identified target, final AroundClosure rc, final JoinPoint jp) {
    Object rtn = null;
    Signature signature = jp.getSignature();
    MethodSignature methodSignature = (MethodSignature) signature;
    Method method = methodSignature.getMethod();
    provenanceExtractor.Identified identified = target;
    
    //ID_MSG creation
    String methodName = method.getName();
    String className = identified.getClass().getSimpleName();
    String ID_MSG = className + "-" + methodName + "-" + aspects.provenanceExtractor.IdentifiersManager.randomUUID();
    
    //Look up the tracing properties and define if the current method must be traced.
    String propertiesSeqDistributionName = className+"."+methodName+".seqD";
    String propertiesClassDistributionName = className+"."+methodName+".classD";
    String propertiesStateDistributionName = className+"."+methodName+".stD";
    Boolean isMethodToFilter_SEQD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesSeqDistributionName) != null);
    Boolean isMethodToFilter_CLASSD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesClassDistributionName) != null);
    Boolean isMethodToFilter_STD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesStateDistributionName) != null);
    
    if (identified != null) {
      BGMEvent initMethod = new BGMEvent(target, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), (target.getClass().getSimpleName()), ID_MSG);
      initMethod.setState(provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(aspect, target));
      try {
   
        provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm().fireEvent("operationStart", initMethod);
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      String sourceID = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(identified).getCompleteUUID();
      
      String starter = "";
      if(isMethodToFilter_SEQD) {
        starter = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(aspect, identified, method.getName(), ID_MSG);
      }
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(aspect, identified, method, jp.getArgs(), ID_MSG, starter,isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      
      // Provenance capturing
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationStartTime", String.valueOf((new Date().getTime())));
      
      // The element returned here is reported to the aspect as the call's result before pop uses
      // it as the new top.
      rtn = getPrecedingElBody(self, ((StackEl) target), call);
      
      // Provenance capturing (after)
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) target), ID_MSG, "operationEndTime", String.valueOf((new Date().getTime())));
      
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(aspect, identified, method, jp.getArgs(), ID_MSG, rtn, sourceID,isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      if(isMethodToFilter_SEQD) {
        provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(aspect, identified, method.getName(), ID_MSG, aspects.provenanceExtractor.IdentifiersManager.randomUUID());
      }
      provenanceExtractor.ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() + 1);
      
      return rtn;
    }
    
    // Untraced path: the same lookup, with no records.
    rtn = getPrecedingElBody(self, ((StackEl) target), call);
    return rtn;
  }
  
  /**
   * Unwrapped step for pop that moves the stack's top down to the element below. It does the same
   * as setTopBody but is reached through pop's own wrapper.
   */
  private static final void setTopBodyFromPop(final Stack self, final Stack target, final StackEl newTop, final JoinPoint thisJoinPoint) {
    target.setTop(newTop);
  }
  
  /**
   * Wrapper for the setTop call in pop. Its steps and keys match setTopAdvice; the difference is
   * that pop builds its join point from popSetTopJp.
   */
  private static final Object setTopAdviceFromPop(final Stack self, final Stack target, final StackEl setTop, final JoinPoint call, final provenanceExtractor aspect, final provenanceExtractor.Identified identifiedTarget, final AroundClosure rc, final JoinPoint jp) {
    Object rtn = null;
    Signature signature = jp.getSignature();
    MethodSignature methodSignature = (MethodSignature) signature;
    Method method = methodSignature.getMethod();
    provenanceExtractor.Identified identified = identifiedTarget;
    
    //ID_MSG creation
    String methodName = method.getName();
    String className = identified.getClass().getSimpleName();
    String ID_MSG = className + "-" + methodName + "-" + aspects.provenanceExtractor.IdentifiersManager.randomUUID();
    
    //Look up the tracing properties and define if the current method must be traced.
    String propertiesSeqDistributionName = className+"."+methodName+".seqD";
    String propertiesClassDistributionName = className+"."+methodName+".classD";
    String propertiesStateDistributionName = className+"."+methodName+".stD";
    Boolean isMethodToFilter_SEQD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesSeqDistributionName) != null);
    Boolean isMethodToFilter_CLASSD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesClassDistributionName) != null);
    Boolean isMethodToFilter_STD = (provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$propertiesMemory().get(propertiesStateDistributionName) != null);
    
    if (identified != null) {
      BGMEvent initMethod = new BGMEvent(identifiedTarget, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), (identifiedTarget.getClass().getSimpleName()), ID_MSG);
      initMethod.setState(provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$getCurrentState(aspect, identifiedTarget));
      try {
   
        provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$bgmm().fireEvent("operationStart", initMethod);
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      String sourceID = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$IdentifiersManager$getIdentifier(identified).getCompleteUUID();
      
      String starter = "";
      if(isMethodToFilter_SEQD) {
        starter = provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$beforeManagement(aspect, identified, method.getName(), ID_MSG);
      }
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceBeforeExecution(aspect, identified, method, jp.getArgs(), ID_MSG, starter,isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      
      // Provenance capturing
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) identifiedTarget), ID_MSG, "operationStartTime", String.valueOf((new Date().getTime())));
      
      // Afterwards the stack's top is the element below the popped one, or null if the popped
      // element was the last.
      setTopBodyFromPop(self, ((Stack) identifiedTarget), setTop, call);
      rtn = null;
      
      // Provenance capturing (after)
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenance(aspect, provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$EXECUTION_ID(), ((provenanceExtractor.Identified) identifiedTarget), ID_MSG, "operationEndTime", String.valueOf((new Date().getTime())));
      
      provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$provenanceAfterExecution(aspect, identified, method, jp.getArgs(), ID_MSG, rtn, sourceID,isMethodToFilter_SEQD,isMethodToFilter_CLASSD,isMethodToFilter_STD);
      if(isMethodToFilter_SEQD) {
        provenanceExtractor.ajc$inlineAccessMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$afterManagement(aspect, identified, method.getName(), ID_MSG, aspects.provenanceExtractor.IdentifiersManager.randomUUID());
      }
      provenanceExtractor.ajc$inlineAccessFieldSet$aspects_provenanceExtractor$aspects_provenanceExtractor$n(provenanceExtractor.ajc$inlineAccessFieldGet$aspects_provenanceExtractor$aspects_provenanceExtractor$n() + 1);
      return rtn;
    }
    
    // The untraced path still moves the top, so pop shrinks the chain whether or not tracing is
    // configured.
    setTopBodyFromPop(self, ((Stack) identifiedTarget), setTop, call);
    rtn = null;

    return rtn;
  }
  
  /**
   * inter-type declarations
   */
  public UUID uuid;
  
  /**
   * Together with uuid, holds the per-instance values behind the Identified accessors; the
   * constructor initialises both through the aspect.
   */
  public String stateSM;
  
  /**
   * This method and the three public Identified methods below delegate to the aspect's
   * implementations, passing this, rather than reading or writing the fields themselves.
   */
  @Override
  public String getStateSM() {
    return provenanceExtractor.ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$getStateSM(this);
  }
  
  @Override
  public UUID getUUID() {
    return provenanceExtractor.ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$getUUID(this);
  }
  
  @Override
  public void setStateSM(final String s) {
    provenanceExtractor.ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$setStateSM(this, s);
  }
  
  @Override
  public void setUUID(final UUID uuid) {
    provenanceExtractor.ajc$interMethod$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$setUUID(this, uuid);
  }
  
  /**
   * One static part for each wrapped call site, shared by all Stack instances; each is built once
   * in initJoinPoints and only read afterwards.
   */
  private static JoinPoint.StaticPart setPrecedingElCallJp;
  
  /**
   * push and pop use separate static parts for their setTop calls, even though both describe the
   * same setTop signature.
   */
  private static JoinPoint.StaticPart pushSetTopJp;
  
  private static JoinPoint.StaticPart getContentCallJp;
  
  private static JoinPoint.StaticPart getPrecedingElCallJp;
  
  private static JoinPoint.StaticPart popSetTopJp;
  
  /**
   * Used only by the constructor, for the initialization join point.
   */
  private static JoinPoint.StaticPart constructorJp;
  
  /**
   * AspectJ init for thisJoinPoint support
   */
  private static void initJoinPoints() {
    // The factory ties every static part built below to Stack.java and to this class.
    Factory factory = new Factory("Stack.java", Stack.class);
    // Describes setPrecedingEl declared on Stack.StackEl, taking one Stack.StackEl named stackEl
    // and returning void. setPrecedingElAdvice relies on this being a method signature to get the
    // reflective Method.
    setPrecedingElCallJp = factory.makeSJP("method-call", factory.makeMethodSig("1", "setPrecedingEl", "Stack.StackEl", "Stack.StackEl", "stackEl", "", "void"), 41);
    
    // The declaring type is Stack.Stack, with one Stack.StackEl parameter named setTop, so
    // setTopAdvice reads the method name setTop and builds keys from it.
    pushSetTopJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "setTop", "Stack.Stack", "Stack.StackEl", "setTop", "", "void"), 42);
    
    // getContent and getPrecedingEl take no parameters, hence the empty parameter strings; their
    // return types are Stack.Person and Stack.StackEl.
    getContentCallJp = factory.makeSJP("method-call", factory.makeMethodSig("1", "getContent", "Stack.StackEl", "", "", "", "Stack.Person"), 50);
    getPrecedingElCallJp = factory.makeSJP("method-call", factory.makeMethodSig("1", "getPrecedingEl", "Stack.StackEl", "", "", "", "Stack.StackEl"), 51);
    
    // Same signature as pushSetTopJp, but a separate static part for the call in pop.
    popSetTopJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "setTop", "Stack.Stack", "Stack.StackEl", "setTop", "", "void"), 51);
    // A constructor signature with no parameters, for the initialization kind used by the
    // constructor.
    constructorJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "Stack.Stack", "", "", ""),22);

  }
  
  static {
    // Runs once when the class is initialised, so every static part is set before any constructor,
    // push or pop can use it.
    initJoinPoints();
  }
}
