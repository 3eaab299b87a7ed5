/*
 * Immutable holder pairing a numeric error code with title and message.
 */
package com.dorrevex.android;

public class ErrorInfo {
	public final int code;
	public final String title, message;
	
	public ErrorInfo(int code, String title, String message){
		this.code = code;
		this.title = title;
		this.message = message;
	}
}
