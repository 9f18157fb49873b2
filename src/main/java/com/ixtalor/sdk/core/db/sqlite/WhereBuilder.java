/*
 * A single-condition filter: a SQL fragment plus its one bound argument.
 */
package com.ixtalor.sdk.core.db.sqlite;

/**
 * 查询条件：列 运算符 ?，值作为绑定参数
 */
public class WhereBuilder {
    private final String clause;
    private final String[] args;

    private WhereBuilder(String clause, String[] args) {
        this.clause = clause;
        this.args = args;
    }

    /**
     * The value goes through String.valueOf, so b("age", ">", 18) gives "age > ?" with args
     * {"18"}, and a null value becomes the text "null".
     */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column + " " + op + " ?", new String[]{String.valueOf(value)});
    }

    public String getClause() {
        return clause;
    }

    public String[] getArgs() {
        return args;
    }
}
