/*
 * Shared string constants: one-character punctuation and digits, the platform line separator,
 * button label pairs, zero-padded month numbers and a per-user data directory path.
 */
package app.net;

/**
 * Common String symbols/characters for converting 
 * some primitive values back to String.
 */
public interface Symbols
{ 
   static final String SPACE       = String.valueOf(' ');
   static final String TAB         = String.valueOf('\t');
   static final String UNDERSCORE  = String.valueOf('_');
   static final String DOT         = String.valueOf('.');
   static final String PLUS        = String.valueOf('+');
   static final String HYPHEN      = String.valueOf('-');
   /**
    * DASH is the same string as HYPHEN.
    */
   static final String DASH        = HYPHEN;
   static final String ASTERISK    = String.valueOf('*');
   static final String SLASH       = String.valueOf('/');
   static final String QUESTION_MARK = String.valueOf('?');
   static final String QUOTE       = String.valueOf('"');
   static final String COLON       = String.valueOf(':');
   static final String COMMA       = String.valueOf(',');
   static final String SEMICOLON   = String.valueOf(';');
   static final String EQUALS      = String.valueOf('=');
   static final String PERCENT     = String.valueOf('%');
   static final String ZERO        = String.valueOf('0');
   static final String ONE         = String.valueOf('1');
   static final String NEWLINE     = String.valueOf('\n');

   /**
    * Read once from the system properties when the interface is initialized, so it follows the
    * platform, such as a line feed alone on Unix-like systems.
    */
   static final String LINE_SEPARATOR = System.getProperty("line.separator");
   
   static final String[] OK_CANCEL_BUTTONS   = new String[] { "OK", "Cancel" };
   static final String[] OK_CLOSE_BUTTONS    = new String[] { "OK", "Close" };
   static final String[] YES_NO_BUTTONS      = new String[] { "Yes", "No" };

   /**
    * Month m, from 1 to 12, is at index m - 1, e.g. 3 gives "03".
    */
   static final String[] MONTH_NUMBERS       = new String[] {  "01",  "02",  "03",  "04", 
                                                               "05",  "06",  "07",  "08", 
                                                               "09",  "10",  "11",  "12" };

   /**
    * Resolved once at initialization from the user.home property, with /.local/share appended.
    */
   static final String USER_DATA_DIR = System.getProperty("user.home") + "/.local/share";   
}
