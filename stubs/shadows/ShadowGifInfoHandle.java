// Stand-in for the GIF library's native decoder under Robolectric: that decoder is an Android-only
// native library that loads on no host here. This shadow skips loading it and reports every GIF as
// undecodable, so the library's GifImageView falls back to showing the drawable as a plain image.
// Set for every Robolectric run in src/test/resources/robolectric.properties.
package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws IOException {
        throw undecodable();
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        throw undecodable();
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws IOException {
        throw undecodable();
    }

    @Implementation
    protected static long openStream(InputStream stream) throws IOException {
        throw undecodable();
    }

    @Implementation
    protected static long openFile(String filePath) throws IOException {
        throw undecodable();
    }

    private static IOException undecodable() {
        return new IOException("no native GIF decoder on this host");
    }
}
