package lexi.map;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DataFileEnumeration {

  public boolean debug = false;
  /**
   * Static, so a value set here applies to every reader constructed afterwards; a charset name the
   * platform does not support makes construction throw an IOException.
   */
  public static String encoding = null; // by default use the default encoding of the platform
  StreamTokenizer st;
  boolean ended = false;

  DataFileEnumeration(URL in) throws IOException {
    this(in, false);
  }

  /**
   * Opens the URL's stream at once, so an unreachable resource throws here; with is_compressed the
   * bytes are gunzipped before they are decoded.
   */
  DataFileEnumeration(URL in, boolean is_compressed) throws IOException {

      if (null != encoding) {
        if (is_compressed) {
          st = new StreamTokenizer(new BufferedReader(new InputStreamReader(new GZIPInputStream(in.openStream()), encoding)));
        } else {
          st = new StreamTokenizer(new BufferedReader(new InputStreamReader(in.openStream(), encoding)));
        }
      } else { // use default encoding for the platform
        if (is_compressed) {
          st = new StreamTokenizer(new BufferedReader(new InputStreamReader(new GZIPInputStream(in.openStream()))));
        } else {
          st = new StreamTokenizer(new BufferedReader(new InputStreamReader(in.openStream())));
        }
      }

      st.slashStarComments(true);
      st.slashSlashComments(true);
      st.commentChar('#');
  }

  /**
   * Returns the next bare word or double-quoted string; numbers before it are skipped with a
   * message, and text in single quotes falls to the default branch and is skipped too.
   */
  String nextString() throws IOException {
    int token_type;
    String return_string = null;

    boolean done = false;
    while (!done) {
      switch (token_type = st.nextToken()) {
        case StreamTokenizer.TT_EOF:
          throw new IOException("Enumeration over");
        case StreamTokenizer.TT_NUMBER :
          System.err.println("Found a number " + st.nval + "; ignoring.");
          break;
        case StreamTokenizer.TT_WORD:
        case '"':
          return_string = st.sval;
          done = true;
          if (debug) System.err.println("Correctly parsed "+return_string);
          break;
        default:
          if (token_type > 32) { if (debug) System.out.println(""+(char)token_type); }
          else System.err.println("DEFAULT hit when looking for an string: "+token_type);
      }
    }
    return return_string;
  }


  /**
   * Returns the next number truncated toward zero, so 3.9 gives 3 and -3.9 gives -3; words and
   * quoted strings before it are skipped.
   */
  int nextInt() throws IOException {
    int token_type;
    boolean done = false;
    int return_int = 0;
    while (!done) {
      switch (token_type = st.nextToken()) {
        case StreamTokenizer.TT_EOF:
          throw new IOException("Enumeration over");
        case StreamTokenizer.TT_NUMBER :
          return_int = (int)st.nval;
          if (debug) System.err.println("Correctly parsed #"+st.nval);
          done = true;
          break;
        case StreamTokenizer.TT_WORD:
        case '"':
          System.err.println("Found a word " + st.sval + "; ignoring.");
          break;
        default:
          if (token_type > 32) { if (debug) System.out.println(""+(char)token_type); }
          else System.err.println("DEFAULT hit when looking for an int: "+token_type);
      }
    }
    return return_int;
  }


  /**
   * Returns the next number as it stands, or a degrees-minutes value when the number is preceded
   * by '@'; other tokens before it are skipped.
   */
  double nextDouble() throws IOException {
    int token_type;
    double return_double = 0.0;

    boolean done = false;
    while (!done) {
      switch (token_type = st.nextToken()) {
        case StreamTokenizer.TT_EOF:
          throw new IOException("Enumeration over");
        case StreamTokenizer.TT_NUMBER :
          done = true;
          return_double = st.nval;
          if (debug) System.err.println("Correctly parsed #"+st.nval);
          break;


        // Reads the next number recursively, so words in between are skipped there too. Example:
        // @51.30 (51 degrees 30 minutes) gives 51 + 30 / 60 = 51.5. -51.30 gives -51.5, because
        // the int cast keeps the sign.
        case '@': // degrees-minutes coordinates
          int deg;
          // An end of input reached here propagates out of the outer call as well.
          return_double = nextDouble();
          deg = (int) return_double;
          return_double = deg + (return_double - deg) * 100 / 60;
          done = true;
          break;

        case StreamTokenizer.TT_WORD:
        case '"':
          System.err.println("Found a word " + st.sval + "; ignoring.");
          break;
        default:
          if (token_type > 32) { if (debug) System.out.println(""+(char)token_type); }
          else System.err.println("DEFAULT hit when looking for a double: "+token_type);
      }
    }
    return return_double;
  }
}
