/*
 * Static helpers with no shared state: hex MD5 of a whole file or of a byte range, a
 * never-negative file length, MIME lookup by name, lowercase extension extraction and a stream
 * copy that reports success as a boolean. The two MD5 methods return null when the algorithm or
 * the file is unavailable, but throw RuntimeException when reading fails.
 */
package com.yixia.upload.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    public static String computeMd5(File file) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException t) {
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            byte[] md5sum = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // BigInteger drops leading zero digits, so the hex is left-padded to 32 characters; a
            // digest whose first byte is 0x0a yields 31 digits and gains one leading 0.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // Closing in finally releases the file handle whether hashing succeeded or threw.
            try {
                is.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
    

    
    /**
     * Hashes at most maxLen bytes beginning start bytes into the file; a start of 0 or less hashes
     * from the beginning, and a maxLen of 0 yields the digest of empty input.
     */
    public static String computeMd5Range(File file, int start, int maxLen) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException t) {
        	t.printStackTrace();
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
        	if(start > 0)
        		is.skip(start);
        	int totalRead = 0;
        	int maxRead = Math.min(8192, maxLen);
            while ((read = is.read(buffer, 0, maxRead)) > 0 && totalRead < maxLen) {
                messageDigest.update(buffer, 0, read);
                totalRead += read;
                // Shrinks the next read so the total never passes maxLen: with maxLen 20000 and
                // full reads, totals go 8192, then 16384, maxRead becomes 3616, the total reaches
                // 20000, maxRead becomes 0 and the zero-length read ends the loop.
                if(totalRead + 8192 > maxLen){
                	maxRead =  maxLen - totalRead;
                }
            }
            byte[] md5sum = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
    

    
    /**
     * A missing file gives 0 from File.length, and an exception such as the one from a null path
     * leaves ret at 0; the clamp in finally keeps the result non-negative.
     */
    public static long getFileLength(String file){
    	long ret = 0;
    	try {
    		File f = new File(file);
    		ret = f.length();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			ret = ret < 0 ? 0 : ret;
		}
    	return ret;
    }
    
    public static String getMimeTypeOrDefault(String filename, String defaultMime){
    	// Looks up the type by file name through the JDK's file name map; unknown names give null,
    	// so the default is returned instead.
    	String mimeType = URLConnection.getFileNameMap().getContentTypeFor(filename);
    	return mimeType != null ? mimeType: defaultMime;
    }

    
    public static String getMimeType(String filename){
    	return getMimeTypeOrDefault(filename, "application/octet-stream");
    }
    
    /**
     * Returns the text after the last dot, lowercased, or an empty string for null, no dot or a
     * trailing dot: "clip.MP4" gives "mp4", "clip." gives "".
     */
    public static String getFileExtension(final String filename) {
        String extension = "";
        if (filename != null) {
            final int i = filename.lastIndexOf(".");
            if (i >= 0 && i < filename.length() - 1) {
                extension = filename.substring(i + 1);
            }
        }
        return extension.toLowerCase();
    }
    
    /**
     * Copies src over dst in 1 KB chunks, overwriting dst; any exception while opening, reading or
     * writing returns false, and failures while closing are ignored.
     */
    public static boolean copyFile(File src, File dst){
        boolean succeeded = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            succeeded = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }finally{
        	if(in != null){
        		try {
        			in.close();
				} catch (IOException e) {
				}
        	}
        	if(out != null){
        		try {
        			out.close();
				} catch (IOException e) {
				}
        	}
        }
        return succeeded;
    }
}
