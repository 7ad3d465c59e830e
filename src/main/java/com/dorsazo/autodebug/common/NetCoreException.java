/*
 * Defines the checked exceptions for network request failures. The base type is built from a
 * message or a cause. Nested subclasses cover parameter mismatches, unparseable JSON, server
 * runtime failures, error codes reported by the server (authorization errors are fixed at code
 * 415), and connection failures tagged with one of three type constants. Callers can catch the
 * base type for every case or a subclass for one.
 */
package com.dorsazo.autodebug.common;

/**
 * @brief</br> PAD端网络请求返回的错误类型<br/>
 */
public class NetCoreException extends Exception
{
    private static final long serialVersionUID = -852884956849039698L;

    public NetCoreException(String message)
    {
        super(message);
    }

    public NetCoreException(Throwable cause)
    {
        super(cause);
    }

    /*
     * 请求参数和参数规则不匹配异常类
     */
    public static class NetCoreParaException extends NetCoreException
    {

        private static final long serialVersionUID = -4037030604808776419L;

        public NetCoreParaException(String message)
        {
            super(message);

        }
    }

    /*
     * 提供的Json字符串格式不符合规范，无法解析或者取值时
     */
    public static class NetCoreParseException extends NetCoreException
    {

        private static final long serialVersionUID = 6429989835915422049L;

        public NetCoreParseException(Throwable cause)
        {
            super(cause);
        }
    }

    /*
     * 服务器端运行时抛出的异常，网络核心中以此异常类包装
     */
    public static class NetCoreServerDataException extends NetCoreException
    {

        private static final long serialVersionUID = 8187113973184086582L;

        public NetCoreServerDataException(Throwable cause)
        {
            super(cause);
        }

    }

    /*
     * 服务器端正常运行，返回特殊的json错误码（例如后台token过期等）
     */
    public static class NetCoreServerNormalException extends NetCoreException
    {

        private static final long serialVersionUID = -2237031983320614425L;
        private int intErrorCode;

        /**
         * Keeps the numeric code from the server response beside the message, so callers can
         * branch on it through getErrorCode.
         */
        public NetCoreServerNormalException(int intErrorCode, String message)
        {
            super(message);
            this.intErrorCode = intErrorCode;
        }

        /***
         * 获取服务器端负载错误码
         * 
         * @return
         */
        public int getErrorCode()
        {
            return intErrorCode;
        }

    }

    /*
     * 授权错误
     */
    public static class NetCoreAuthException extends NetCoreServerNormalException
    {
        private static final long serialVersionUID = -7035432231932114779L;

        public NetCoreAuthException()
        {
            // Every instance carries code 415 and the message "AuthToken error", so it can also be
            // caught as NetCoreServerNormalException and matched by code.
            super(415, "AuthToken error");
        }

    }

    /**
     * 连接出错
     */
    public static class NetCoreConnectException extends NetCoreException
    {
        // 异常类型：连接异常
        public static final int TYPE_CONNECTION = 0;
        // 异常类型：服务器端出现异常
        public static final int TYPE_SERVER = 1;
        // 异常类型：在服务器端异常的基础上，配备的节点都不可用
        public static final int TYPE_NO_AVALIBLE_URL = 2;

        private static final long serialVersionUID = 7610325700003959248L;
        // 异常类型
        private int intExceptionType;

        /**
         * 构造函数
         * 
         * @param cause
         * @param intExceptionType
         */
        public NetCoreConnectException(Throwable cause, int intExceptionType, String strExceptionMessage)
        {
            // The message goes to the superclass and the cause is attached afterwards; initCause
            // is allowed here because super(String) leaves the cause unset, and calling it a
            // second time would throw IllegalStateException.
            super(strExceptionMessage);
            this.initCause(cause);
            // Meant to be TYPE_CONNECTION, TYPE_SERVER or TYPE_NO_AVALIBLE_URL; any other value is
            // stored as given.
            this.intExceptionType = intExceptionType;
        }

        /**
         * 获取异常类型
         * 
         * @return
         */
        public int getExceptionType()
        {
            return intExceptionType;
        }

        @Override
        public String toString()
        {
            // Maps 1, 0 and 2 to the labels for server error, phone network error and no available
            // node; any other type keeps the unknown-error label. The result has three lines: the
            // label, the message, then the cause.
            String strExceptionType = "未知错误";
            if (1 == intExceptionType)
            {
                strExceptionType = "服务器端异常";
            }
            else if (0 == intExceptionType)
            {
                strExceptionType = "手机网络异常";
            }
            else if (2 == intExceptionType)
            {
                strExceptionType = "没有可用的节点";
            }

            return strExceptionType + "\n message: " + this.getMessage() + "\n cause:  " + this.getCause();

        }
    }
}
