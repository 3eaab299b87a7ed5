/*
 * Static helpers used across the app: building log text, reading and closing streams, replacing
 * text, formatting times in a fixed US locale, saving and loading serialized objects, trimming
 * lists, packing two numbers into one int or long, and AES/CBC decryption. The methods keep no
 * state and don't depend on each other, except that every helper that opens a stream closes it in
 * a finally block through closeQuietly. Because closeQuietly drops close failures, a failed close
 * never hides the method's result or its first exception.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain-Java helpers shared by the app's context: logging separators, string, stream, file, date
 * and packing utilities.
 */
public class AppBase
{
   public static final String logSeparator = " - ";
   public static final String methodSeparator = ".";

   /**
    * Keys and values in ".strings" files are wrapped in stringDelimiter, and a line may end with
    * stringTerminator: "key" = "value";
    */
   public static final String stringDelimiter = Symbols.QUOTE;
   public static final String stringTerminator = Symbols.SEMICOLON;

   /**
    * Concatenates String.valueOf of each part; a null array gives "".
    */
   public static String join(Object... parts)
   {
      // Sized for a typical log line; the builder grows past 128 characters as needed. A null
      // element is appended as the text "null".
      StringBuilder sb = new StringBuilder(128);
      if(parts != null)
      {
         for(Object part : parts) sb.append(String.valueOf(part));
      }
      return(sb.toString());
   }

   /**
    * "com.example.Outer$Inner" gives "Outer$Inner".
    */
   public static String shortClassName(String className)
   {
      // With no dot, lastIndexOf gives -1, so the whole name comes back: "Outer" gives "Outer".
      return(className.substring(className.lastIndexOf('.') + 1));
   }

   /**
    * A null closeable is ignored. Only IOException from close is dropped, so callers can close in
    * finally blocks without replacing their own outcome.
    */
   public static void closeQuietly(Closeable closeable)
   {
      if(closeable != null)
      {
         try
         {
            closeable.close();
         }
         catch(IOException e)
         {
         }
      }
   }

   /**
    * Reads the stream to its end without closing it.
    */
   public static byte[] readBytes(InputStream input) throws IOException
   {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // read gives -1 only at the end of the stream and may fill just part of the buffer, so only
      // the first n bytes are copied each pass.
      for(int n; (n = input.read(buffer)) != -1;) output.write(buffer, 0, n);
      return(output.toByteArray());
   }

   /**
    * Reads the stream to its end as UTF-8 text and closes it.
    */
   public static String readStream(InputStream input) throws IOException
   {
      try
      {
         // The finally block closes the input even when reading or decoding throws.
         return(new String(readBytes(input), "UTF-8"));
      }
      finally
      {
         closeQuietly(input);
      }
   }

   /**
    * Replaces every occurrence of target; a null text gives null.
    */
   public static String replace(String text, String target, String replacement)
   {
      return(text == null ? null : text.replace(target, replacement));
   }

   /**
    * Replaces the first occurrence of target only.
    */
   public static String replaceOnce(String text, String target, String replacement)
   {
      // Unlike replace, a null text throws here. An empty target matches at index 0, so the
      // replacement is put in front: ("ab", "", "x") gives "xab".
      int index = text.indexOf(target);
      return(index == -1 ? text :
         text.substring(0, index) + replacement + text.substring(index + target.length()));
   }

   public static String formatTime(long time)
   {
      return(format("yyyy-MM-dd HH:mm:ss", time));
   }

   public static String formatDate(long time)
   {
      return(format("yyyy-MM-dd", time));
   }

   /**
    * Year first, so that the keys sort by date: "2026-12".
    */
   public static String formatMonth(long time)
   {
      return(format("yyyy-MM", time));
   }

   private static String format(String pattern, long time)
   {
      // A new SimpleDateFormat is made per call because the class is not thread-safe. It uses the
      // default time zone, so one instant can fall on a different day or month on another device.
      return(new SimpleDateFormat(pattern, Locale.US).format(new Date(time)));
   }

   public static Object loadObject(File file) throws IOException, ClassNotFoundException
   {
      // Reads back one object written by saveObject; the caller casts it to the expected type.
      ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
      try
      {
         return(input.readObject());
      }
      finally
      {
         closeQuietly(input);
      }
   }

   public static void saveObject(Object object, File file) throws IOException
   {
      // Overwrites the file. Closing the ObjectOutputStream also flushes what writeObject
      // buffered.
      ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
      try
      {
         output.writeObject(object);
      }
      finally
      {
         closeQuietly(output);
      }
   }

   public static void writeBytes(String path, byte[] data) throws IOException
   {
      // Replaces any existing file at path.
      FileOutputStream output = new FileOutputStream(path);
      try
      {
         output.write(data);
      }
      finally
      {
         closeQuietly(output);
      }
   }

   /**
    * Removes every element from index size on.
    */
   public static void truncate(List list, int size)
   {
      // size must lie in 0..list.size(), or subList throws. Clearing the view removes the elements
      // from the list itself: a list of 5 truncated to 3 keeps indexes 0 to 2.
      list.subList(size, list.size()).clear();
   }

   public static String lowerCase(String text)
   {
      return(text.toLowerCase(Locale.US));
   }

   /**
    * Two shorts in one int: the width in the high half, the height in the low half.
    */
   public static int pack(short width, short height)
   {
      // height is masked to 16 bits so that a negative height's sign bits don't overwrite the
      // width: pack(3, -1) is 0x0003FFFF.
      return((width << 16) | (height & 0xFFFF));
   }

   public static int unpackWidth(int packed)
   {
      // The arithmetic shift keeps a negative width's sign: 0xFFFF0005 gives -1.
      return(packed >> 16);
   }

   public static int unpackHeight(int packed)
   {
      // The cast to short keeps the low 16 bits and restores their sign: 0x0003FFFF gives -1.
      return((short)packed);
   }

   /**
    * A section and an item in one long; an item of -1 (a section's title row) survives.
    */
   public static long packIds(int section, int item)
   {
      // item is masked to 32 bits so that a negative item doesn't sign-extend over the section:
      // packIds(2, -1) is 0x00000002FFFFFFFF, and unpackItem gives -1 back.
      return(((long)section << 32) | (item & 0xFFFFFFFFL));
   }

   public static int unpackSection(long packed)
   {
      // The arithmetic shift brings a negative section back negative.
      return((int)(packed >> 32));
   }

   public static int unpackItem(long packed)
   {
      // Narrowing to int keeps the low 32 bits, which is the item with its sign.
      return((int)packed);
   }

   public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception
   {
      // key must be 16, 24 or 32 bytes and iv 16 bytes, or init throws. doFinal removes the PKCS5
      // padding and throws when the padding doesn't check out.
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      return(cipher.doFinal(data));
   }
}
