package aspects.events;

import java.util.EventListener;

/**
 * Receives the events that BGMEventManager fires, one method for each event name.
 */
public interface BGMEventListener extends EventListener {
  /**
   * The names must match those passed to fireEvent, which looks them up by reflection.
   */
  void operationStart(BGMEvent e);
  
  void operationEnd(BGMEvent e);
  
  void newBinding(BGMEvent e);
}
