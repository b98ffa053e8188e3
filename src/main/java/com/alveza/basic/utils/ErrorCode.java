package com.alveza.basic.utils;

/**
 * 错误码定义
 * 
 */
public enum ErrorCode {

    /** 网络错误 */
    NETWORK_ERROR(-10),

    /** 数据处理失败 */
    PROCESS_FAIL(-11),

    /** 无效的请求 */
    INVALID_REQUEST(-12),

    /** 状态错误 */
    STATE_ERROR(-13),

    /** IO错误 */
    IO_ERROR(-14);

    /** value */
    public int code;

    /**
     * @param intValue
     */
    private ErrorCode(int intValue) {
        // All codes are negative, from -10 to -14, and Value() returns the same number as the
        // public code field.
        code = intValue;
    }

    /**
     * @return intValue
     */
    public int Value() {
        return this.code;
    }
}
