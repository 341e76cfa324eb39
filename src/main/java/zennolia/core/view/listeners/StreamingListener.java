/*
 * Base frame receiver: subclasses must supply release(), while onVideoPicture by default ignores
 * each frame and returns true.
 */
package zennolia.core.view.listeners;

import java.nio.ByteBuffer;

public abstract class StreamingListener {

    public abstract void release();

    public boolean onVideoPicture(ByteBuffer byteBuffer, int width, int height){
        return true;
    }
}
