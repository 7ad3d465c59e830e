/*
 * Checked exception signalling that a version could not be obtained, offering the four usual
 * Exception constructors.
 */
package com.dorsazo.autodebug.common;

/**
 * 无法获取版本的异常
 */
public class GetVersionException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public GetVersionException() {  
        super();  
    }  
  
    public GetVersionException(String detailMessage) {  
        super(detailMessage);  
    }  
  
    public GetVersionException(String message, Throwable cause) {  
        super(message, cause);  
    }  
  
    public GetVersionException(Throwable cause) {  
        // The message is the cause's toString, or null when no cause is given.
        super(cause == null ? null : cause.toString(), cause);  
    }  

}
