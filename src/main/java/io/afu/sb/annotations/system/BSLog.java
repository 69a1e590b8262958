/*
 * Runtime-retained method annotation with three defaulted string attributes that reflective code
 * can read to describe, key and group a logged operation.
 */
package io.afu.sb.annotations.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BSLog {
    String value() default ""; // 日志描述
    String key() default "id"; // 业务标识, 默认为id
    String dict() default "SystemDict"; // 模块，默认为`SystemDict`
}
