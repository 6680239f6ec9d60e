package sqlite.support;

import androidx.annotation.Nullable;

/** An easy to use {@link SupportSQLiteQuery} implementation that binds the given arguments. */
public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
  private final String sql;

  @Nullable private final Object[] bindArgs;

  /**
   * Constructs the query with the sql and no args. To bind args, please use {@link
   * #SimpleSQLiteQuery(String, Object[])}.
   *
   * @param query The query to run.
   */
  public SimpleSQLiteQuery(String query) {
    // With null args, bindTo binds nothing.
    this(query, null);
  }

  /**
   * Constructs the query with the sql and the given args.
   *
   * <p>Currently, the args can be byte[], String, Long, Double or null.
   *
   * @param query The query to run.
   * @param bindArgs The args to bind.
   */
  public SimpleSQLiteQuery(String query, @Nullable Object[] bindArgs) {
    this.sql = query;
    // The array is stored as given, so later changes to it affect the next bindTo.
    this.bindArgs = bindArgs;
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void bindTo(SupportSQLiteProgram program) {
    bindAll(program, bindArgs);
  }

  /** Binds the given object arguments into the given program. */
  public static void bindAll(SupportSQLiteProgram program, @Nullable Object[] args) {
    if (args == null) {
      return;
    }

    // SQLite parameters are 1-based: args[0] binds to ?1.
    for (int i = 0, length = args.length; i < length; ++i) {
      bindArg(program, i + 1, args[i]);
    }
  }

  private static void bindArg(SupportSQLiteProgram program, int i, Object arg) {
    if (arg == null) {
      program.bindNull(i);
    } else if (arg instanceof byte[]) {
      program.bindBlob(i, (byte[]) arg);
    } else if (arg instanceof Float) {
      // A float is widened to double. Example: 0.1f binds as 0.10000000149011612.
      program.bindDouble(i, ((Float) arg).doubleValue());
    } else if (arg instanceof Double) {
      program.bindDouble(i, (Double) arg);
    } else if (arg instanceof Long) {
      program.bindLong(i, (Long) arg);
    } else if (arg instanceof Integer) {
      // Integer, Short and Byte are all widened and bound as long.
      program.bindLong(i, (Integer) arg);
    } else if (arg instanceof Short) {
      program.bindLong(i, (Short) arg);
    } else if (arg instanceof Byte) {
      program.bindLong(i, (Byte) arg);
    } else if (arg instanceof String) {
      program.bindString(i, (String) arg);
    } else if (arg instanceof Boolean) {
      // SQLite does not have a separate Boolean storage class. Booleans are stored as Integers.
      boolean bool = (Boolean) arg;
      program.bindLong(i, (bool) ? 1 : 0);
    } else {
      // Any other type, such as Character, throws. Nothing is bound for this argument or for later
      // ones.
      throw new IllegalArgumentException(
          "Cannot bind "
              + arg
              + " at index "
              + i
              + " Supported types: null, byte[], float, double, long, int, short, byte,"
              + " string");
    }
  }
}
