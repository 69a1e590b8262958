/*
 * Contract the permission aspect calls to decide whether a token may access a URI.
 */
package io.afu.sb.annotations.components;

import io.afu.common.exception.BaseException;

public interface AuthService {
    public boolean checkUserAuthActionByUserToken(String token, String uri) throws BaseException;
}
