package aspects.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BGMEventManager {
  private final List<BGMEventListener> listeners = new ArrayList<>();
  
  public void addListener(final BGMEventListener listener) {
    this.listeners.add(listener);
  }
  
  /**
   * Calls the listener method called name on each registered listener. An exception thrown by a
   * listener reaches the caller wrapped in an InvocationTargetException.
   */
  public void fireEvent(final String name, final BGMEvent e) throws InvocationTargetException {
    try {
      // An unknown name throws IllegalArgumentException before any listener is called.
      Method method = BGMEventListener.class.getMethod(name, BGMEvent.class);
      // Listeners run in the order they were added. The first one that throws stops the loop, so
      // later listeners miss that event.
      for (BGMEventListener listener : this.listeners) {
        method.invoke(listener, e);
      }
    } catch (NoSuchMethodException | IllegalAccessException ex) {
      throw new IllegalArgumentException("No listener method " + name, ex);
    }
  }
}
