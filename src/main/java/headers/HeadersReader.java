/*
 * Reads HTTP header lines from a buffered source until the first empty line and builds Headers
 * from them. All lines read through one reader share a single budget that starts at 262144.
 */
package headers;

import okio.BufferedSource;
import okhttp3.Headers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.EOFException;

public final class HeadersReader {
  public static final Companion COMPANION=new Companion(null);
  private final BufferedSource source;
  private long remaining;

  public HeadersReader(BufferedSource source2) {
    Intrinsics.checkNotNullParameter(source2, "source");
    this.source=source2;
    this.remaining=262144L;
  }



  public final Headers readHeaders() throws java.io.IOException {
   Headers.Builder builder=new Headers.Builder();
    while (true) {
      String readLine = readLine();
      if (!(readLine.length() == 0)) {
        builder.add(readLine);
      } else {
        return builder.build();
      }
    }
  }

  public final String readLine() throws java.io.IOException {
    // readUtf8LineStrict throws EOFException when no line terminator appears within the remaining
    // budget. Only the decoded characters are subtracted, so a 100-character line leaves 262044.
    String readUtf8Line = source.readUtf8LineStrict(remaining);
    this.remaining-=((long) readUtf8Line.length());
    return readUtf8Line;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker ) {
      this();
    }
  }
}
