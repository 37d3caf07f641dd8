/*
 * A server reply that holds only its result code string, in a public field.
 */
package com.example.auto.util;

/**
 * 服务器返回结果，result为"1"表示成功
 */
public class Response {
	public String result;
}
