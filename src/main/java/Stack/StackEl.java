/*
 * Stack element that holds one Person and a reference to another element, traced by the provenance
 * aspect. Its constructor runs the aspect's before advice, gives the element a fresh identifier
 * and an empty state, stores the content, and runs the after advice in a finally block. The
 * Identified methods do not touch uuid or stateSM directly. Each calls a static helper on
 * provenanceExtractor, which calls back into the matching ajc$interField accessor of this class.
 */
package Stack;

import aspects.UUID;
import aspects.provenanceExtractor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class StackEl implements provenanceExtractor.Identified {
  /**
   * Attributes
   */
  private Person content;
  
  /**
   * Null until setPrecedingEl is called; ProvenanceTest expects getPrecedingEl on the top element
   * to return the element pushed before it.
   */
  private StackEl precedingEl;
  
  /**
   * Constructor, woven like Stack's: the after advice in the finally block fires even when the
   * before advice or the inter-type field setup throws.
   */
  public StackEl(final Person p) {
    // One JoinPoint per construction, built from the class-wide static part and handed to both
    // advice calls.
    JoinPoint point = Factory.makeJP(constructorJp, this,this);
    try {
      provenanceExtractor.aspectOf().ajc$before$aspects_provenanceExtractor$1$2071f56e(this,point);
      // Runs after the before advice, so that advice still sees uuid and stateSM as null; the new
      // identifier has version 1, e.g. StackEl-<random>_1.
      provenanceExtractor.ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$uuid(this);
      provenanceExtractor.ajc$interFieldInit$aspects_provenanceExtractor$aspects_provenanceExtractor$Identified$stateSM(this);
      this.content = p;
    } finally {
      provenanceExtractor.aspectOf().ajc$after$aspects_provenanceExtractor$2$2071f56e(this,point);
    }
  }
  
  public void setPrecedingEl(final StackEl precedingEl) {
    this.precedingEl = precedingEl;
  }
  
  public Person getContent() {
    return this.content;
  }
  
  public StackEl getPrecedingEl() {
    return this.precedingEl;
  }
  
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
   * inter-type declarations
   */
  public UUID uuid;
  
  /**
   * Empty after construction; the creation after advice replaces it with the configured initial
   * state when the constructor's stD key is set.
   */
  public String stateSM;
  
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
   * Set by the static initializer, which runs before any constructor, so the constructor always
   * finds it filled.
   */
  private static JoinPoint.StaticPart constructorJp;
  
  /**
   * AspectJ init for thisJoinPoint support
   */
  static {
    Factory factory = new Factory("StackEl.java", StackEl.class);
    constructorJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "Stack.StackEl", "Stack.Person", "p", ""), 21);
  }
}
