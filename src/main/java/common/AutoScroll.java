package common;

/**
 * Scrolling of a table while a drag hovers near its edge. Swing's own drag autoscroll does the
 * work, so an instance carries no state.
 */
public class AutoScroll {
}
