// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of textures by name. The ids are the order of adding; an unknown name has id
 * -1. No texture memory is used, since textures keep no pixels.
 */
public class TextureManager {

    private static final TextureManager INSTANCE = new TextureManager();

    private final List<String> names = new ArrayList<>();

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTexture(String name, Texture texture) {
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    public synchronized boolean containsTexture(String name) {
        return names.contains(name);
    }

    public synchronized int getTextureID(String name) {
        return names.indexOf(name);
    }

    public long getMemoryUsage() {
        return 0L;
    }
}
