package com.tencent.tpgbox.dex_ui.handjoy.client;

/**
 * @brief 客户端抛出异常
 */
public final class ClientException extends RuntimeException {

    /**
     * code and message are kept in these fields; message is also passed to RuntimeException, so
     * getMessage() returns it.
     */
    private String code;

    private String message;


    public ClientException()
    {
    }

    public ClientException(String code, String message)
    {
        super(message);
        this.code = code;
        this.message = message;
    }

    public String getCode()
    {
        return code;
    }
}
