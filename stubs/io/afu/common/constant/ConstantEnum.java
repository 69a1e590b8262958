// Stand-in for the maker's common library (io.afu.common), which is not available here: only the
// members this project calls.
package io.afu.common.constant;

public enum ConstantEnum {
    API_HAS_NO_PERMISSION(401, "no permission for this API");

    private final Integer code;
    private final String message;

    ConstantEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
