package sqlite.support;

/**
 * Inherits the 1-based bind methods, which fill parameters before executeInsert or
 * executeUpdateDelete runs. A return of -1 from executeInsert marks a failed insert, not a row id.
 */
public interface SupportSQLiteStatement extends SupportSQLiteProgram {

  /**
   * Execute this SQL statement and return the ID of the row inserted due to this call.
   * The SQL statement should be an INSERT for this to be a useful call.
   *
   * @return the row ID of the last row inserted, if this insert is successful. -1 otherwise.
   *
   * @throws android.database.SQLException If the SQL string is invalid for
   *         some reason
   */
  long executeInsert();

  /**
   * Execute this SQL statement and return the number of rows affected.
   * The SQL statement should be an UPDATE or DELETE for this to be a
   * useful call.
   *
   * @return the number of rows affected by this SQL statement execution.
   *
   * @throws android.database.SQLException If the SQL string is invalid for
   *         some reason
   */
  int executeUpdateDelete();
}
