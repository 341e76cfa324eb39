/*
 * Stand-in for the JDK's sun.misc.BASE64Encoder, which Java 9 removed and spray-websocket 0.1.4
 * still calls (new BASE64Encoder().encode(bytes)) for the handshake's accept key. It is compiled
 * into target/patch/jdk.unsupported and added to the module of its package with
 * --patch-module jdk.unsupported=target/patch/jdk.unsupported (the build does both for the tests).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    /**
     * Base64 with a line break after every 76 characters, as the JDK's encoder wrote it.
     */
    public String encode(byte[] bytes) {
        return Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(bytes);
    }
}
