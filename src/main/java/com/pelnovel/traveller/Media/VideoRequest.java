/*
 * Holds the request code 10001 in a static field that can be changed.
 */
package com.pelnovel.traveller.Media;

public class VideoRequest {
	// requestCode
	public static int requestCode = 10001;
}
