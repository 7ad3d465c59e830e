/*
 * Checked exception for download failures, carrying only a message.
 */
package com.dorsazo.autodebug.common;

public class DownloadException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public DownloadException(String s)
	{
		super(s);
	}
}
