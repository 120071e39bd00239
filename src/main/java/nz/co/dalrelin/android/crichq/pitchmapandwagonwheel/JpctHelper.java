/*
 * Holds shared jPCT setup for the 3D graphs: global renderer options chosen from the current GPU,
 * three fixed colours, and a factory for flat textured quads. setupJpctCurrentOptionsForGPU writes
 * static Config flags, so it affects only rendering that reads those flags after it runs.
 * createPlane looks its texture up by name in the shared TextureManager.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Config;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;

import javax.microedition.khronos.opengles.GL10;

import nz.co.dalrelin.android.crichq.util.PhoneRank;

import org.jetbrains.annotations.NotNull;

public class JpctHelper {
    public static final RGBColor JPCT_GREY = new RGBColor(200, 200, 200);
    public static final RGBColor JPCT_YELLOW = new RGBColor(255, 255, 0);
    public static final RGBColor JPCT_LIGHT_BLUE = new RGBColor(198, 226, 255);

    private static final String[] vboBlackList = new String[] {
            "Mali-400 MP",
            ""
    };

    public static void setupJpctCurrentOptionsForGPU(@NotNull GL10 gl) {
        final String renderer = gl.glGetString(GL10.GL_RENDERER);
        for (String test : vboBlackList) {
            if (test.equalsIgnoreCase(renderer)) {
                Config.useVBO = false;
            }
        }
        // VBOs are disabled for every GPU regardless of the black list
        Config.useVBO = false;
        // Dithering is switched on only for GPUs ranked HIGH; for any other rank Config.glDither
        // is left as it was.
        final PhoneRank.GpuRank gpuRank = PhoneRank.getGPURankByModelName();
        if (gpuRank == PhoneRank.GpuRank.HIGH) {
            Config.glDither = true;
        }
    }

    /**
     * Builds a quad centred on the origin in the z = 0 plane; for example, width 4 and height 2
     * give corners at x = ±2, y = ±1. Both triangles share the diagonal from (-halfWidth,
     * -halfHeight) to (halfWidth, halfHeight). The texture coordinate u runs from 1 on the left
     * edge to 0 on the right, and v runs from 0 at y = -halfHeight to 1 at y = +halfHeight.
     */
    @NotNull
    public static Object3D createPlane(float width, float height, String textureName) {
        final float halfWidth = width / 2f;
        final float halfHeight = height / 2f;
        SimpleVector upperLeftFront = SimpleVector.create(-halfWidth, -halfHeight, 0);
        SimpleVector upperRightFront = SimpleVector.create(halfWidth, -halfHeight, 0);
        SimpleVector lowerLeftFront = SimpleVector.create(-halfWidth, halfHeight, 0);
        SimpleVector lowerRightFront = SimpleVector.create(halfWidth, halfHeight, 0);

        int textID = TextureManager.getInstance().getTextureID(textureName);

        // The capacity of 2 matches the two triangles added below.
        Object3D box = new Object3D(2);
        box.addTriangle(upperRightFront, 0, 0, lowerRightFront, 0, 1, upperLeftFront, 1, 0, textID);
        box.addTriangle(upperLeftFront, 1, 0, lowerRightFront, 0, 1, lowerLeftFront, 1, 1, textID);

        return box;
    }
}
