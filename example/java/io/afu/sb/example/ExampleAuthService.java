/*
 * Grants a token access when the URI starts with the prefix configured under
 * example.tokens.<token>. A token with no such property throws BaseException instead of returning
 * false.
 */
package io.afu.sb.example;

import io.afu.common.constant.ConstantEnum;
import io.afu.common.exception.BaseException;
import io.afu.sb.annotations.components.AuthService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Each token is a property example.tokens.&lt;token&gt; whose value is the URI prefix it may call.
 */
@Service
public class ExampleAuthService implements AuthService {

    @Autowired
    Environment environment;

    @Override
    public boolean checkUserAuthActionByUserToken(String token, String uri) throws BaseException {
        String prefix = environment.getProperty("example.tokens." + token);
        if (prefix == null) {
            throw new BaseException(ConstantEnum.API_HAS_NO_PERMISSION);
        }
        // The prefix match checks no separator, so a prefix of /api allows both /api/greet and
        // /apix.
        return uri.startsWith(prefix);
    }
}
