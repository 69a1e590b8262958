// Stand-in for the maker's common library (io.afu.common), which is not available here: only the
// members this project calls.
package io.afu.common.exception;

import io.afu.common.constant.ConstantEnum;

public class BaseException extends Exception {

    private final Integer code;

    public BaseException(ConstantEnum constantEnum) {
        super(constantEnum.getMessage());
        this.code = constantEnum.getCode();
    }

    public Integer getCode() {
        return code;
    }
}
