package resource.ids;

/**
 * Contains fields which have been previously generated inside the R.java file.
 */
public final class ResourceIds {
  /**
   * Compile-time constant, so code using it gets the number inlined when compiled.
   */
  public static final int resourceId = 2130969234;
}
