package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility methods for web and network operations 
 */
public class HttpFetcher
{
   private int maxAttempts = 2;
   private int connectTimeout;
   private String referer, userAgent;
   private int responseCode = 0;
   private long firstRequestTime, requestTime, finishTime;
   /**
    * One buffer serves every read and is handed to the listener, so an instance handles one
    * download at a time.
    */
   private byte[] buffer = new byte[4096];

   private DownloadListener listener;

   public HttpFetcher()
   {     
   }

   public HttpFetcher(DownloadListener listener)
   {
      this.listener = listener;
   }

   public void setConnectTimeout(final int ms)
   {
      this.connectTimeout = ms;
   }

   public void setUserAgent(final String userAgent)
   {
      this.userAgent = userAgent;
   }

   /**
    * Last HTTP status seen by openConnection; 0 until a response arrives, and kept from earlier
    * requests otherwise.
    */
   public int getResponseCode()
   {
      return(responseCode);
   }

   /**
    * Closing a ByteArrayOutputStream does not affect toByteArray. If download throws, no bytes are
    * returned.
    */
   public byte[] downloadBytes(final String url) throws IOException
   {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      download(url, output);  // lets IOException pass
      AppBase.closeQuietly(output);

      return(output.toByteArray());
   }


   /**
    * Download the data at the specified URL.  Write to the
    * specified output stream without closing.  Note the caller
    * is responsible for closing the stream in a finally { } block.
    *
    * @param url      URL to download.
    * @param output   Stream to which to write downloaded data.
    */
   public void download(final String url, final OutputStream output) 
      throws IOException
   {
      InputStream stream = null;

      try
      {
         URLConnection conn = openConnection(url);        
         stream = conn.getInputStream(); // lets IOException pass
         copyStream(stream, output, conn);
      }
      finally
      {
         AppBase.closeQuietly(stream);
      }
   }

   /**
    * The listener gets the shared buffer and the count after each write. finishTime and onComplete
    * come only after a clean end of stream.
    */
   private void copyStream(final InputStream input, 
      final OutputStream output, final URLConnection conn) 
      throws IOException
   {
      int bytesRead;
      while((bytesRead = input.read(buffer)) != -1)
      {
         output.write(buffer, 0, bytesRead);
         if(listener != null)
         {
            listener.onData(conn, buffer, bytesRead);
         }
      }
      
      finishTime = System.currentTimeMillis();

      if(listener != null)
      {
         listener.onComplete(conn);
      }
   }

   /**
    * Opens the connection to a URL, following HTTP redirects, and
    * with the configured Referer and User-Agent headers.
    *
    * @param url  The URL to open.
    * @return the final URLConnection, post redirects.
    * @throws IOException if the URL cannot be opened.
    */
   public URLConnection openConnection(String url)      
   {
      try
      {
         URL resourceUrl = new URL(url);
         // Redirects do not use up attempts. Only 408 and 5xx responses retry: with maxAttempts 2,
         // two 503s in a row end the loop with an IOException naming 503.
         int attempts = 0;

         while(attempts < maxAttempts)
         {
            URLConnection conn = resourceUrl.openConnection();
            if(connectTimeout > 0)
            {
               conn.setConnectTimeout(connectTimeout);
            }

            if(conn instanceof HttpURLConnection)
            {
               ((HttpURLConnection)conn).setInstanceFollowRedirects(true);

               if(referer != null)
               {
                  // An empty referer stands for protocol + "://" + host of the current URL, with
                  // no path.
                  String refer = referer.length() > 0 ? referer :
                     resourceUrl.getProtocol() + "://" + resourceUrl.getHost();
                  
                  conn.setRequestProperty("Referer", refer);
               }

               if(userAgent != null)
               {
                  conn.setRequestProperty("User-Agent", userAgent);
               }
            }

            if(listener != null)
            {
               listener.onConnecting(conn);
            }

            requestTime = System.currentTimeMillis();
            // firstRequestTime is set once per instance; requestTime is reset on every attempt and
            // redirect.
            if(this.firstRequestTime == 0)
            {
               firstRequestTime = requestTime;
            }

            conn.connect();

            if(listener != null)
            {
               listener.onConnected(conn);
            }

            // Non-HTTP connections return right after connect, with no status check.
            if(!(conn instanceof HttpURLConnection))
            {
               return(conn);
            }

            responseCode = ((HttpURLConnection)conn).getResponseCode();

            if(responseCode >= 300 && responseCode < 400)
            {
               // Invoke URL constructor to handle relative redirects.
               //
               String location = conn.getHeaderField("Location");

               resourceUrl = new URL(resourceUrl, location);
               continue;
            }

            if(responseCode < 400)
            {
               return(conn);
            }

            attempts++;

            // Retry on request timeout and server errors
            //
            if(responseCode == 408)
            {
               continue;
            }

            // Other 4xx codes go back to the caller as they are; reading such a connection's input
            // stream fails.
            if(responseCode < 500 || responseCode >= 600)
            {
               return(conn);
            }
         }

         final String responseDesc;
         // 0 means no HTTP status was ever received.
         if(responseCode == 0)
         {
            responseDesc = "Failed to open URL";
         }
         else
         {
            responseDesc = "Failed to open URL.  HTTP response code: " + responseCode;
         }

         throw new IOException(responseDesc);
      }
      catch(Throwable ex)
      {
         // Rethrows unchanged, so an IOException reaches download's callers as itself, not
         // wrapped.
         throw sneakyThrow(ex);
      }
   }

   /**
    * Rethrows any throwable, checked or not, without wrapping it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // The cast is erased at run time, so it never fails. The return type only lets callers write
      // "throw sneakyThrow(ex)".
      throw (T)thrown;
   }
}
