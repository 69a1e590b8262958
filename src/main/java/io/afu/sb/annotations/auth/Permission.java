/*
 * Runtime-retained marker annotation for methods that must pass the token and URI check done by
 * the PermissionImpl aspect.
 */
package io.afu.sb.annotations.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
}
