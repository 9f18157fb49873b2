/*
 * Marks a field as a stored column under the given name; isId makes that column the table's
 * primary key, as read by TableEntity.
 */
package com.ixtalor.sdk.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列；没有此注解的字段不保存
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * 主键列
     */
    boolean isId() default false;

    /**
     * 主键由数据库生成；every entity supplies its own id (autoGen = false), so ids are always
     * stored as given.
     */
    boolean autoGen() default true;
}
