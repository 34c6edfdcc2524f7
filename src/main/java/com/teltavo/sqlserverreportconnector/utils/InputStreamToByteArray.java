/*
 * Reads a stream to its end and returns all of its bytes. The bytes are copied in BUFFER_SIZE
 * chunks through buffered streams into an in-memory array.
 */
package com.teltavo.sqlserverreportconnector.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InputStreamToByteArray {

 private final static int BUFFER_SIZE = 2048; 	 

 private InputStreamToByteArray(){
 }
 
 public static byte[] getByteArray(InputStream inputStream) throws IOException{
  ByteArrayOutputStream result = new ByteArrayOutputStream();

  BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
  BufferedOutputStream bufferedOutput = new BufferedOutputStream(result);
  byte[] buffer = new byte[BUFFER_SIZE];
  try {
  int i = bufferedInput.read(buffer, 0, BUFFER_SIZE);
   // read returns -1 only at end of stream, and each pass writes exactly the i bytes just read, so
   // a short last chunk is not padded.
   while(i != -1){
    bufferedOutput.write(buffer, 0, i);
    i = bufferedInput.read(buffer, 0, BUFFER_SIZE);
   }
   bufferedInput.close();
   // Closing the buffered output flushes its pending bytes into result; without it, toByteArray
   // could miss the tail of the data.
   bufferedOutput.close();   
   inputStream.close();
   result.close();
   return result.toByteArray();
  } finally {
   bufferedInput.close();
  }
 }

}
