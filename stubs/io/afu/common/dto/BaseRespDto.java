// Stand-in for the maker's common library (io.afu.common), which is not available here: only the
// members this project calls.
package io.afu.common.dto;

import io.afu.common.exception.BaseException;

/**
 * Response body; fail(e) carries the exception's code and message.
 */
public class BaseRespDto {

    private final Integer code;
    private final String message;

    private BaseRespDto(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BaseRespDto fail(BaseException e) {
        return new BaseRespDto(e.getCode(), e.getMessage());
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
