/*
 * Integer codes for the four HTTP request methods, GET through PUT, numbered 0 to 3.
 */
package com.garneren.library.http;

public interface RequestMethod {
	final int GET = 0;
	final int POST = 1;
	final int DELETE = 2;
	final int PUT = 3;
}
