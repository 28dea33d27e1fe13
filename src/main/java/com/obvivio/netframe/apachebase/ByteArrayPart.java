/*
 * Sends a byte array as a file part; when no file name is given, one is built from the current
 * time in milliseconds.
 */
package com.obvivio.netframe.apachebase;

public class ByteArrayPart extends FilePart {
	public ByteArrayPart(String name, String fileName, byte[] byteArray){
		super(name, new ByteArrayPartSource(fileName, byteArray));
	}
	
	public ByteArrayPart(String name, byte[] byteArray){
		this(name, "file"+System.currentTimeMillis(), byteArray);
	}
}
