/*
 * getSql returns the statement text; bindTo fills its arguments into the given program.
 */
package sqlite.support;

/**
 * A query with its SQL and the arguments it binds to a program.
 */
public interface SupportSQLiteQuery {
    String getSql();

    void bindTo(SupportSQLiteProgram program);
}
