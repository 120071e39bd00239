/*
 * Renders a 3D cricket stadium with jPCT on a GLSurfaceView and keeps two sets of coloured
 * polylines, one per ViewIn3D, that can be shown, hidden, filtered and animated. Other threads
 * queue line additions, removals, point updates, clears and filters under linesLock, and the GL
 * thread applies them all at once in addLinesNow at the start of each updateWorld. onDrawFrame
 * renders first and then updates, so queued changes appear on the following frame.
 * onSurfaceChanged replaces the frame buffer on every call but builds the world only once,
 * choosing texture sizes from memory and GPU rank. Touch rotation and zoom build up in fields
 * between frames, and updateWorld consumes them and sets them back to zero.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.widget.Toast;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Polyline;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.PhoneRank;
import nz.co.dalrelin.android.crichq.util.helpers.AndroidHelper;
import nz.co.dalrelin.android.crichq.util.helpers.MathHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class World3dBase implements GLSurfaceView.Renderer
{
    /**
     * Asset names for textures; the full-size stadium and pitch names are also the TextureManager
     * keys under whichever resolution variant is loaded, so objects always refer to PNG_STADIUM
     * and PNG_CRICKET_PITCH.
     */
    private static final String PNG_STADIUM = "stadium_png.png";
    private static final String PNG_STADIUM_256 = "stadium_png_256.png";
    private static final String PNG_STADIUM_512 = "stadium_png_512.png";
    private static final String PNG_CRICKET_PITCH = "cricket_pitch.png";
    private static final String PNG_CRICKET_PITCH_256 = "cricket_pitch_256.png";
    private static final String PNG_CRICKET_PITCH_512 = "cricket_pitch_512.png";
    private static final String PNG_PITCH_SQUARE = "pitchSquare.png";
    private static final String PNG_BACK_SQUARE = "backSquare.png";
    private static final String PNG_BACK_SQUARE_BLUE = "backSquareBlue.png";
    private static final String PNG_PITCH_SQUARE_BLUE = "pitchSquareBlue.png";
    /**
     * Serialized jPCT objects read from the activity's assets with Loader.loadSerializedObject.
     */
    private static final String FILE_STADIUM_SER = "stadium.ser";
    private static final String FILE_STUMPS_SER = "stumps.ser";

    /**
     * Camera start positions for the WAGON_WHEEL and PITCH_MAP views in landscape (Horizontal) and
     * portrait (Vertical); in jPCT negative y is above the ground plane.
     */
    private static final SimpleVector wwHorizontalCameraView = SimpleVector.create(30f, -60f, 0f);
    private static final SimpleVector pmHorizontalCameraView = SimpleVector.create(5f, -3.50f, 0f);
    private static final SimpleVector wwVerticalCameraView = SimpleVector.create(15f, -30f, 0f);
    private static final SimpleVector pmVerticalCameraView = SimpleVector.create(1.2f, -2.85f, 1.2f);

    /**
     * Line colours shared by callers; each uses alpha 200.
     */
    public static final RGBColor WHITE_LINE = new RGBColor(255, 255, 255, 200);
    public static final RGBColor RED_LINE = new RGBColor(255, 0, 0, 200);
    public static final RGBColor GREY_LINE = new RGBColor(150, 150, 150, 200);
    public static final RGBColor YELLOW_LINE = new RGBColor(255, 255, 0, 200);
    public static final RGBColor LIGHT_BLUE_LINE = new RGBColor(198, 226, 255, 200);
    public static final RGBColor BLACK_LINE = new RGBColor(0, 0, 0, 200);
    public static final RGBColor BLUE_LINE = new RGBColor(0, 0, 255, 200);

    /**
     * Static so it outlives a single renderer: the first world to load it adds it directly, and
     * later worlds add a clone instead of parsing the asset again.
     */
    private static Object3D stadium = null;

    /**
     * Set by setCameraPosition and setLockView; while true, updateWorld ignores pending touch
     * rotation.
     */
    private boolean lockCameraTurning = false;
    /**
     * Start of the current one-second window used to count and log frames per second.
     */
    private long time = System.currentTimeMillis();
    private int fps = 0;

    private World world = null;

    private FrameBuffer mframeBuffer = null;
    /**
     * Touch input that builds up between frames; updateWorld applies each value once and sets it
     * back to zero.
     */
    private float touchTurn = 0, touchTurnUp = 0, scalePercentageWorld = 0;
    private boolean isOpenGl2 = false;

    /**
     * viewIn3D is the target view and lastView the one before the last setViewIn3D call;
     * changeView tells addLinesNow to switch camera, FOV and line visibility.
     */
    private ViewIn3D viewIn3D = ViewIn3D.WAGON_WHEEL;
    private ViewIn3D lastView = null;
    private boolean changeView = false;

    /**
     * Polylines whose drawn percentage grows each frame until it reaches 1, when animateLines
     * drops them.
     */
    private final ArrayList<Polyline> linesToAnimate = new ArrayList<Polyline>(2);

    /**
     * Zero until the first frame, so that frame records a timestamp and skips updateWorld instead
     * of using a huge dt.
     */
    private long lastUpdateWorld = 0;
    /**
     * Wicket squares shown only in the pitch-map view; element 4 is the camera target for that
     * view.
     */
    private List<Object3D> pitchSquares;

    
    /**
     * Lines currently held in the scene for each view, in insertion order; a line stays here even
     * when the active filter keeps its polyline out of the world.
     */
    private final LinkedList<LineInfo> wwLinesInWorld = new LinkedList<LineInfo>();
    private final LinkedList<LineInfo> pmLinesInWorld = new LinkedList<LineInfo>();


    /**
     * Polylines chosen by the latest setFilter call, added to the world on the next addLinesNow.
     */
    private final ArrayList<Polyline> linesFromFilter = new ArrayList<Polyline>();
    /**
     * Pending additions and removals, filled from any thread under linesLock and emptied on the GL
     * thread.
     */
    private final ArrayList<LineInfo> linesToAddWW = new ArrayList<LineInfo>();
    private final ArrayList<LineInfo> linesToAddPM = new ArrayList<LineInfo>();

    private final ArrayList<LineInfo> linesToRemovePM = new ArrayList<LineInfo>();
    private final ArrayList<LineInfo> linesToRemoveWW = new ArrayList<LineInfo>();

    /**
     * Keyed by polyline, so a second update for the same line before the next frame replaces the
     * first.
     */
    private final HashMap<Polyline, SimpleVector[]> linesToUpdate = new HashMap<Polyline, SimpleVector[]>();

    /**
     * Guards creation of the static stadium.
     */
    private final Object loadingLock = new Object();

    /**
     * Guards every pending queue, both in-world lists and the filter state.
     */
    private final Object linesLock = new Object();

    /**
     * When true, the portrait pitch-map view also locks camera turning.
     */
    private final boolean inputActivity;

    /**
     * Field of view saved for each view and swapped in when the view changes.
     */
    private float wwFOV = 0, pmFOV = 0;
    /**
     * Set by callers; the next addLinesNow removes every line before it applies pending additions.
     */
    private volatile boolean clearAllLines = false;
    private boolean toFilter = false;
    private Line3DFilter currentFilter = null;
    private boolean lockView = false;
    /**
     * True after each surface change so the first frame skips rendering and only updates.
     */
    private boolean startFrame = true;

    /**
     * openGl2 decides which FrameBuffer constructor onSurfaceChanged uses.
     */
    public World3dBase(boolean openGl2, boolean inputActivity)
    {
        this.inputActivity = inputActivity;
        setOpenGl2(openGl2);
    }

	/**
	 * Criteria that decide which lines are drawn; shouldFilterLine applies them, and the hide-all
	 * form matches no line.
	 */
	public static class Line3DFilter
	{
        private boolean hideAll = false;
		private final Integer[] runs;
		private final BaseWorld3dActivity.BatBowlFilterState batBowlFilterState;
		private final List<Long> playerIDs;
		private final BaseWorld3dActivity.InningsFilterState inningFilter;
		private final Long teamIDFilterBy;

		public Line3DFilter(Integer[] runs, BaseWorld3dActivity.BatBowlFilterState filterPlayerBatBowlState, List<Long> playerIDs, BaseWorld3dActivity.InningsFilterState inningFilter, Long teamIDFilterBy) 
		{
			this.runs = runs;
			this.batBowlFilterState = filterPlayerBatBowlState;
			this.playerIDs = playerIDs;
			this.inningFilter = inningFilter;
			this.teamIDFilterBy = teamIDFilterBy;
		}

        /**
         * With every criterion null and hideAll set, setFilter collects no polylines and
         * shouldFilterLine returns false for every line, so all lines leave the world and new ones
         * stay out until another filter is set.
         */
        public static Line3DFilter createHideAllFilter()
        {
            final Line3DFilter filter = new Line3DFilter(null, null, null, null, null);
            filter.setHideAll();
            return filter;
        }

        private void setHideAll()
        {
            this.hideAll = true;
        }

        public boolean isHideAll()
        {
            return hideAll;
        }

        public BaseWorld3dActivity.BatBowlFilterState getBatBowlFilterState()
		{
			return batBowlFilterState;
		}

		public BaseWorld3dActivity.InningsFilterState getInningFilter()
		{
			return inningFilter;
		}

		public List<Long> getPlayerIDs() 
		{
			return playerIDs;
		}
		
		public Integer[] getRuns() 
		{
			return runs;
		}

		public Long getTeamIDFilterBy() 
		{
			return teamIDFilterBy;
		}
	}

    /**
     * Only sets a flag; the clear takes place on the GL thread in addLinesNow, before that frame's
     * pending additions.
     */
    public void clearAllLines()
    {
    	synchronized (linesLock) 
        {
            clearAllLines = true;
		}
    }
    
    /**
     * Queued only; the line is added to the world on the next frame if the current filter lets it
     * through.
     */
    public void addWWLine(LineInfo line)
    {
    	synchronized (linesLock) 
		{
    		linesToAddWW.add(line);
		}
    }

    public void addWWLines(List<LineInfo> lines) 
    {
    	synchronized (linesLock) 
		{
    		linesToAddWW.addAll(lines);
		}
	}

    public void addPMLine(LineInfo line)
    {
    	synchronized (linesLock) 
		{
    		linesToAddPM.add(line);
		}
    }

	public void addPMLines(List<LineInfo> lines) 
	{
		synchronized (linesLock)
		{
			linesToAddPM.addAll(lines);
		}
	}

    /**
     * Add both pitch map and wagon wheel lines.
     * @param wwLinesToAdd Wagon wheel lines
     * @param pmLinesToAdd Pitch map lines
     * @param removeOldValues Whether to remove old lines
     */
    public void addPmAndWwLines(List<LineInfo> wwLinesToAdd, List<LineInfo> pmLinesToAdd, boolean removeOldValues)
    {
        synchronized (linesLock)
        {
            this.linesToAddPM.addAll(pmLinesToAdd);
            this.linesToAddWW.addAll(wwLinesToAdd);
            if (removeOldValues)
            {
                clearAllLines = true;
            }
        }
    }
    
    /**
     * Removal also drops the line from the pending-add queue, so a line queued and removed before
     * the same frame is never added.
     */
    public void removePMLine(LineInfo line)
    {
    	synchronized (linesLock) 
		{
    		this.linesToRemovePM.add(line);
		}
    }
    
    public void removeWWLine(LineInfo line)
    {
    	synchronized (linesLock) 
		{
    		this.linesToRemoveWW.add(line);
		}
    }

    /**
     * An entry is stored unless both arguments are null; an entry with only one null is later
     * skipped by addLinesNow.
     */
    public void updateLine(@Nullable Polyline line, @Nullable SimpleVector dataPoints[])
    {
        synchronized (linesLock)
        {
            if (!(line == null && dataPoints == null))
            {
                this.linesToUpdate.put(line, dataPoints);
            }
        }
    }

    /**
     * Applies every queued change on the GL thread in a fixed order: clear, filter rebuild,
     * removals, additions, point updates, then view change. All of it runs under linesLock, so
     * callers can keep queuing without racing the world.
     */
    private void addLinesNow()
    {
        synchronized (linesLock)
        {
            // removeAllLines polls both lists empty and takes each polyline out of the world; the
            // animation list is cleared first so no removed line keeps animating.
            if (clearAllLines)
            {
                linesToAnimate.clear();
                removeAllLines();
                clearAllLines = false;
            }

            // Takes every in-world polyline out of the world but keeps the LineInfo lists, then
            // adds only the polylines setFilter picked, so a later filter can bring hidden lines
            // back.
            if (toFilter)
            {
                linesToAnimate.clear();
                clearAllLinesFromWorld();
                for (Polyline l : linesFromFilter)
                {
                    world.addPolyline(l);
                }
                linesFromFilter.clear();
                toFilter = false;
            }
            for (LineInfo line : linesToRemovePM)
            {
                if (line != null)
                {
                    this.linesToAddPM.remove(line);
                    this.pmLinesInWorld.remove(line);
                    world.removePolyline(line.getPolyline());
                }
            }
            linesToRemovePM.clear();

            for (LineInfo line : linesToRemoveWW)
            {
                if (line != null)
                {
                    this.linesToAddWW.remove(line);
                    this.wwLinesInWorld.remove(line);
                    world.removePolyline(line.getPolyline());
                }
            }
            linesToRemoveWW.clear();

            // i is not reset before the pitch-map loop below, so a pitch-map line animates only
            // when no wagon-wheel line was added in the same pass.
            int i = 0;
            for (LineInfo line : linesToAddWW)
            {
                if (line != null)
                {
                    // Only the first new line of a batch animates in from 0; the rest appear at
                    // full length at once. Lines for the view not shown get percentage 0 and stay
                    // invisible.
                    if (viewIn3D == ViewIn3D.WAGON_WHEEL)
                    {
                        if (i == 0)
                        {
                            linesToAnimate.add(line.getPolyline());
                            line.getPolyline().setPercentage(0);
                        }
                        else
                        {
                            line.getPolyline().setPercentage(1);
                        }
                    }
                    else
                    {
                        line.getPolyline().setPercentage(0);
                    }
                    // The line is recorded whether or not the filter shows it, so setFilter can
                    // show it later.
                    wwLinesInWorld.offer(line);
                    // A true result means the line is visible under currentFilter; a null filter
                    // shows every line.
                    if (shouldFilterLine(currentFilter, line))
                    {
                        world.addPolyline(line.getPolyline());
                    }
                    i++;
                }
            }
            linesToAddWW.clear();

            for (LineInfo line : linesToAddPM)
            {
                if (line != null)
                {
                    if (viewIn3D == ViewIn3D.PITCH_MAP)
                    {
                        if (i == 0)
                        {
                            linesToAnimate.add(line.getPolyline());
                            line.getPolyline().setPercentage(0);
                        }
                        else
                        {
                            line.getPolyline().setPercentage(1);
                        }
                    }
                    else
                    {
                        line.getPolyline().setPercentage(0);
                    }
                    pmLinesInWorld.offer(line);
                    if (shouldFilterLine(currentFilter, line))
                    {
                        world.addPolyline(line.getPolyline());
                    }
                }
            }
            linesToAddPM.clear();

            // Replaces the points of each queued polyline; entries with a null key or null data
            // are skipped.
            final Set<Map.Entry<Polyline, SimpleVector[]>> linesToUpdatePairSet = this.linesToUpdate.entrySet();
            for (Map.Entry<Polyline, SimpleVector[]> lineInfo : linesToUpdatePairSet)
            {
                if (lineInfo != null)
                {
                    final SimpleVector[] data = lineInfo.getValue();
                    final Polyline line = lineInfo.getKey();
                    if (line != null && data != null)
                    {
                        line.update(data);
                    }
                }
            }
            linesToUpdate.clear();
            // Handles setViewIn3D: shows only the new view's lines, toggles the pitch squares and
            // resets the camera.
            if (changeView)
            {
                changeView = false;
                linesToAnimate.clear();
                LogManager.d("3d", "Change camera view to: " + viewIn3D.name());

                if (viewIn3D == ViewIn3D.WAGON_WHEEL)
                {
                    // The FOV swap happens only on a real change. For example, moving from
                    // PITCH_MAP to WAGON_WHEEL saves the current FOV into pmFOV and restores
                    // wwFOV; setting the same view again leaves the FOV as it is.
                    if (lastView == null || lastView != ViewIn3D.WAGON_WHEEL)
                    {
                        pmFOV = world.getCamera().getFOV();
                        world.getCamera().setFOV(wwFOV);
                    }
                    for (LineInfo l : wwLinesInWorld)
                    {
                        l.getPolyline().setPercentage(1);
                    }
                    for (LineInfo l : pmLinesInWorld)
                    {
                    	l.getPolyline().setPercentage(0);
                    }
                    if (pitchSquares != null)
                    {
                        for (Object3D d : pitchSquares)
                        {
                            d.setVisibility(false);
                        }
                    }

                    setCameraPosition(false);
                }
                else
                {
                    if (lastView == null || lastView != ViewIn3D.PITCH_MAP)
                    {
                        wwFOV = world.getCamera().getFOV();
                        world.getCamera().setFOV(pmFOV);
                    }
                    for (LineInfo l : wwLinesInWorld)
                    {
                        l.getPolyline().setPercentage(0);
                    }
                    for (LineInfo l : pmLinesInWorld)
                    {
                    	l.getPolyline().setPercentage(1);
                    }
                    if (pitchSquares != null)
                    {
                        for (Object3D d : pitchSquares)
                        {
                            d.setVisibility(true);
                        }
                    }
                    setCameraPosition(false);
                }
            }
        }
    }
    
    /**
     * Removes both lists' polylines from the world but keeps the LineInfo entries, unlike
     * removeAllLines.
     */
    private void clearAllLinesFromWorld()
    {
    	synchronized (linesLock)
    	{
			int i = 0;
			final int size = wwLinesInWorld.size();
			for (i = 0; i < size; i++)
			{
				world.removePolyline(wwLinesInWorld.get(i).getPolyline());
			}
			i = 0;
			int newSize = pmLinesInWorld.size();
			for (i = 0; i < newSize; i++)
			{
				world.removePolyline(pmLinesInWorld.get(i).getPolyline());
			}
		}
    }
    
    /**
     * The sizes are read before looping because each poll shortens the list; after the loops both
     * lists are empty and their polylines are gone from the world.
     */
    private void removeAllLines()
    {
    	synchronized (linesLock) 
		{
			int i = 0;
			final int size = wwLinesInWorld.size();
			for (i = 0; i < size; i++)
			{
				removeOldWWLine();
			}
			i = 0;
			int newSize = pmLinesInWorld.size();
			for (i = 0; i < newSize; i++)
			{
				removeOldPitchMapLine();
			}
		}
    }

    /**
     * Polls the oldest wagon-wheel line and takes its polyline out of the world; does nothing when
     * the list is empty.
     */
    private void removeOldWWLine()
    {
        LineInfo oldLine = this.wwLinesInWorld.poll();
        if (oldLine != null)
        {
        	world.removePolyline(oldLine.getPolyline());
        }
    }
    
    private void removeOldPitchMapLine()
    {
        LineInfo oldLine = this.pmLinesInWorld.poll();
        if (oldLine != null)
        {
        	world.removePolyline(oldLine.getPolyline());
        }
    }

    /**
     * Raises each polyline's drawn percentage by dt times step and caps it at 1, removing finished
     * lines in place. The index is stepped back after a removal so the next element is not
     * skipped. Example: step 0.0015 and dt 16 ms add 0.024 per frame, about 667 ms from 0 to 1.
     */
    private static void animateLines(@NotNull final List<Polyline> lines, final long dt, final float step)
    {
        float transparent;
        Polyline l;
        for (int i = 0; i < lines.size(); i++)
        {
            l = lines.get(i);
            transparent = l.getPercentage() + dt * step;
            if (transparent >= 1.0f)
            {
                transparent = 1.0f;
                lines.remove(i);
                i--;
            }
            l.setPercentage(transparent);
        }

    }

	@Override
	public void onSurfaceChanged(@NotNull GL10 gl, int w, int h)
    {
        // The old buffer is disposed on every size or orientation change, and a new one is made at
        // the new size.
        if (mframeBuffer != null)
        {
            mframeBuffer.dispose();
            mframeBuffer = null;
        }
        if(world == null)
        {
            JpctHelper.setupJpctCurrentOptionsForGPU(gl);
        }
        // Without OpenGL ES 2 the buffer wraps the GL10 context; otherwise the GLES2 constructor
        // is used.
        if (!isOpenGl2)
        {
            mframeBuffer = new FrameBuffer(gl, w, h);
        }
        else
        {
            mframeBuffer = new FrameBuffer(w, h);
        }
        // Makes onDrawFrame skip rendering on the next frame and only run the update.
        startFrame = true;
        // The world, textures and objects are built only once; later surface changes just resize
        // the buffer and reset the camera.
        if (world == null)
        {
            LogManager.d("3d","World is null. Creating...");
            // A software GPU rank shows a toast on the UI thread, forces the smallest textures
            // unless free memory is VERY_HIGH, and turns off specular lighting below.
            final boolean isSoftwareRenderer = PhoneRank.getGPURank(gl) == PhoneRank.GpuRank.SOFTWARE;
            if(isSoftwareRenderer)
            {
                final BaseWorld3dActivity activity = BaseWorld3dActivity.getInstance();
                if(activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() 
                        {
                            Toast toast = Toast.makeText(activity,activity.getString(R.string.message_no_graphics_chip), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }
            world = new World();
            world.setAmbientLight(40, 40, 40);
            Light sun = new Light(world);
            sun.setIntensity(250, 250, 250);
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPurgeable = true;
            final PhoneRank.MemRank freeMemRank = PhoneRank.getMaxAndFreeMemRank();
            try 
            {
                Texture texture;
                final TextureManager tm = TextureManager.getInstance();
                // TextureManager is a global singleton that can already hold these textures from
                // an earlier renderer, so each is loaded only when missing.
                if (!tm.containsTexture(PNG_STADIUM)) 
                {
                    // Full size with mipmaps for HIGH memory on a GPU or VERY_HIGH on any
                    // renderer, 512 for MED on a GPU, 256 otherwise. Example: a software renderer
                    // with HIGH memory gets the 256 image.
                    if ((!isSoftwareRenderer && freeMemRank == PhoneRank.MemRank.HIGH) || freeMemRank == PhoneRank.MemRank.VERY_HIGH)
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_STADIUM));
                        texture.setMipmap(true);
                        texture.setFiltering(true);
                    }
                    else if(!isSoftwareRenderer && freeMemRank == PhoneRank.MemRank.MED)
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_STADIUM_512));
                        texture.enable4bpp(true);
                    }
                    else
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_STADIUM_256));
                        texture.enable4bpp(true);
                    }
                    texture.setClamping(true);
                    tm.addTexture(PNG_STADIUM, texture);
                }
        
        
                if (!tm.containsTexture(PNG_CRICKET_PITCH)) 
                {
            
                    if ((!isSoftwareRenderer && freeMemRank == PhoneRank.MemRank.HIGH) || freeMemRank == PhoneRank.MemRank.VERY_HIGH)
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_CRICKET_PITCH));
                        texture.setFiltering(true);
                    }
                    else if(!isSoftwareRenderer && freeMemRank == PhoneRank.MemRank.MED)
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_CRICKET_PITCH_512));
                    }
                    else
                    {
                        texture = new Texture(getBitmapFromAsset(PNG_CRICKET_PITCH_256));
                        texture.enable4bpp(true);
                    }
                    texture.setClamping(true);
                    tm.addTexture(PNG_CRICKET_PITCH, texture);
                }
            
        
                if (!tm.containsTexture(PNG_PITCH_SQUARE)) 
                {
                    // The square textures are loaded with alpha and compressed whatever the memory
                    // rank.
                    texture = new Texture(getBitmapFromAsset(PNG_PITCH_SQUARE), true);
                    texture.enable4bpp(true);
                    texture.setFiltering(true);
                    texture.setClamping(true);
                    texture.setTextureCompression(true);
                    texture.compress();
                    tm.addTexture(PNG_PITCH_SQUARE, texture);
                }
        
                if(!tm.containsTexture(PNG_BACK_SQUARE))
                {
                    texture = new Texture(getBitmapFromAsset(PNG_BACK_SQUARE), true);
                    texture.enable4bpp(true);
                    texture.setFiltering(true);
                    texture.setClamping(true);
                    texture.setTextureCompression(true);
                    texture.compress();
                    tm.addTexture(PNG_BACK_SQUARE, texture);
                }
                
                if(!tm.containsTexture(PNG_BACK_SQUARE_BLUE))
                {
                    texture = new Texture(getBitmapFromAsset(PNG_BACK_SQUARE_BLUE), true);
                    texture.enable4bpp(true);
                    texture.setFiltering(true);
                    texture.setClamping(true);
                    texture.setTextureCompression(true);
                    texture.compress();
                    tm.addTexture(PNG_BACK_SQUARE_BLUE, texture);
                }
                
                if(!tm.containsTexture(PNG_PITCH_SQUARE_BLUE))
                {
                    texture = new Texture(getBitmapFromAsset(PNG_PITCH_SQUARE_BLUE), true);
                    texture.enable4bpp(true);
                    texture.setFiltering(true);
                    texture.setClamping(true);
                    texture.setTextureCompression(true);
                    texture.compress();
                    tm.addTexture(PNG_PITCH_SQUARE_BLUE, texture);
                }
            
        
            } 
            catch (IOException e)
            {
                LogManager.e("3d", "Error loading texture.", e);
            }
        
            // Only one renderer builds the static stadium; the others wait here and then add a
            // clone.
            synchronized (loadingLock) 
            {
            	if(stadium == null)
                {
                    // Ground plane of 32 quads, turned flat with a half-pi X rotation baked into
                    // the mesh, then moved 0.7 along -x and baked again so it carries no pending
                    // transform before merging.
                    final Object3D ground = Primitives.getPlane(32, 1.497f);
                    ground.rotateX(MathHelper.HALF_PI);
                    ground.rotateMesh();
                    ground.setRotationMatrix(new Matrix());
                    ground.setTexture(PNG_CRICKET_PITCH);
                    ground.translate(-0.7f, 0, 0);
                    ground.translateMesh();
                    
                
                    //Loading stadium from serialized file.
                    try
                    {
                    	final BaseWorld3dActivity wwAct = BaseWorld3dActivity.getInstance();
                    	if(wwAct != null)
                    	{
                    		AssetManager am = wwAct.getAssets();
                            InputStream is = am.open(FILE_STADIUM_SER);
                        
                            // Translation and rotation are baked into the mesh, and scale 10 is
                            // applied before rotateMesh, which also bakes the scale in.
                            stadium = Loader.loadSerializedObject(is);
                    
                            stadium.translate(-1.45f, -0.4f, 0);
                            stadium.translateMesh();
                        

                            float scale = 10;
                            stadium.setScale(scale);
                        
                            stadium.rotateMesh();

                            stadium.setTexture(PNG_STADIUM);
                            // mergeObjects returns a new object, so the static field is replaced
                            // by the combined stadium and ground.
                            stadium = Object3D.mergeObjects(stadium, ground);
                            
                            if(!isSoftwareRenderer)
                            {
                                stadium.setSpecularLighting(true);
                            }
                            
                       
                            stadium.build();
                            is.close(); 
                    	}
                    }
                    catch(IOException err)
                    {
                    	LogManager.w(this, err);
                    }
                
                    world.addObject(stadium);
                }
                else
                {
                	// Later worlds reuse the loaded stadium through cloneObject instead of reading
                	// the serialized asset again.
                	final Object3D cloneStadium = stadium.cloneObject();
                	world.addObject(cloneStadium);
                }
			}
            
    
            
            //Loading stumps from serialized file.
            try
            {
            	final BaseWorld3dActivity wwAct = BaseWorld3dActivity.getInstance();
            	if(wwAct != null)
            	{
            		final AssetManager am = wwAct.getAssets();
            		final InputStream is = am.open(FILE_STUMPS_SER);
            		final Object3D stumps = Loader.loadSerializedObject(is);
                    // Rotation and translation are cleared and the centre moved to the origin,
                    // then scale, tilt and position are baked into the mesh so the stumps sit at a
                    // fixed spot on the pitch.
                    stumps.clearRotation();
                    stumps.setScale(0.5f);
                    stumps.rotateX(-(float)(Math.PI/4));
                    stumps.rotateMesh();
                    stumps.clearTranslation();
                    stumps.setCenter(SimpleVector.ORIGIN);
                    stumps.translate(-1.7f, -0.15f, -0.85f);
                    stumps.translateMesh();
                    if(!isSoftwareRenderer)
                    {
                        stumps.setSpecularLighting(true);
                    }
                    // strip frees data jPCT no longer needs once the mesh is final, before build.
                    stumps.strip();
                    stumps.build();
                    world.addObject(stumps);
                    is.close();
            	}
            }
            catch(IOException err)
            {
            	LogManager.w(this, err);
            }
            pitchSquares = PitchMaps.createWicketPitchAndBlackSquares();
            world.addObjects(pitchSquares.toArray(new Object3D[pitchSquares.size()]));
            //Save the FOVs
            pmFOV = wwFOV = world.getCamera().getFOV();

            setCameraPosition(false);
            
            //Set the light
            SimpleVector sv = SimpleVector.create(stadium.getTransformedCenter());
            sv.y -= 100;
            sv.z -= 90;
            sun.setPosition(sv);
            
            

            //Now build all object and compile them
            world.buildAllObjects();
            world.compileAllObjects();

            MemoryHelper.compact();
            
        }
        // Runs on every surface change because the orientation, and so the camera preset, may be
        // different.
        setCameraPosition(false);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    
    /**
     * Clears to black, renders and draws the scene, then shows the frame.
     */
    private void renderWorld()
    {
        mframeBuffer.clear(RGBColor.BLACK);
        world.renderScene(mframeBuffer);
        world.draw(mframeBuffer);        
        mframeBuffer.display();
    }

    /**
     * Applies queued line changes, then advances the animations, faster in portrait (0.0015 per
     * ms) than in landscape (0.0005 per ms), then touch rotation and zoom.
     */
    private void updateWorld(long dt)
    {
        addLinesNow();
        if(AndroidHelper.getScreenOrientation(BaseWorld3dActivity.getInstance()) == Configuration.ORIENTATION_PORTRAIT)
        {
            animateLines(linesToAnimate, dt, 0.0015f);
        }
        else
        {
            animateLines(linesToAnimate, dt, 0.0005f);
        }
        if(!lockCameraTurning && (touchTurn != 0 || touchTurnUp != 0))
        {
            final Camera cam = world.getCamera();
            float x = cam.getPosition().x;
            float z = cam.getPosition().z;
            // Both touch values are added into one angle in radians, and the camera is turned
            // about the vertical axis through the origin, keeping its height. Example: from x=30,
            // z=0 an angle of pi/2 gives x=0, z=30. It is then re-aimed without moving.
            float tempCos = (float)Math.cos(touchTurn + touchTurnUp);
            float tempSin = (float)Math.sin(touchTurn + touchTurnUp);
            touchTurn = 0;
            touchTurnUp = 0;
            float newX = x * tempCos - z * tempSin;
            float newZ = x * tempSin + z * tempCos;

            cam.setPosition(newX, cam.getPosition().y, newZ);
            setCameraPosition(true);
        }

        if (! lockView && scalePercentageWorld != 0)
        {
            // Each unit of pinch input changes the FOV by 0.006; for example, 50 adds 0.3. The
            // value is skipped while lockView is set.
            float POV = world.getCamera().getFOV() + (0.006f * scalePercentageWorld);
            world.getCamera().setFOV(POV);
            scalePercentageWorld = 0;
        }

    }

    /**
     * Aims the camera for the current view and orientation; with onlyAngle true the position is
     * kept and only the look-at target is set. It does nothing until the activity and world exist.
     */
    private void setCameraPosition(boolean onlyAngle)
    {
        final BaseWorld3dActivity act = BaseWorld3dActivity.getInstance();
        if (act != null && world != null)
        {
            final Camera cam = world.getCamera();
            final int orientation = AndroidHelper.getScreenOrientation(act);
            // Set back to false on every call, then locked again for the portrait pitch map in an
            // input activity or whenever lockView is set.
            lockCameraTurning = false;
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (viewIn3D == ViewIn3D.WAGON_WHEEL)
                {
                    if (!onlyAngle)
                    {
                        cam.setPosition(wwVerticalCameraView);
                    }
                    cam.lookAt(SimpleVector.ORIGIN);
                }
                else
                {
                    if (!onlyAngle)
                    {
                        cam.setPosition(pmVerticalCameraView);
                    }
                    //Ensure cam is looking in the right place
                    if (pitchSquares != null)
                    {
                        // Needs at least five pitch squares; element 4 is the pitch-map focus
                        // point.
                        cam.lookAt(pitchSquares.get(4).getTranslation());
                    }
                    if (inputActivity)
                    {
                        lockCameraTurning = true;
                    }
                }


            }
            else
            {
                if (viewIn3D == ViewIn3D.WAGON_WHEEL)
                {
                    if (!onlyAngle)
                    {
                        cam.setPosition(wwHorizontalCameraView);
                    }
                    cam.lookAt(SimpleVector.ORIGIN);
                }
                else
                {
                    if (!onlyAngle)
                    {
                        cam.setPosition(pmHorizontalCameraView);
                    }
                    //Ensure cam is looking in the right place
                    if (pitchSquares != null)
                    {
                        cam.lookAt(pitchSquares.get(4).getTranslation());
                    }
                }

            }

            if (lockView)
            {
                lockCameraTurning = true;
            }
        }
    }

    /**
     * Skips the frame if the world, buffer or activity is missing. Otherwise it renders (except on
     * the first frame after a surface change), tells the activity once that 3D is ready, then
     * updates with the time since the last frame.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (world == null || BaseWorld3dActivity.getInstance() == null || mframeBuffer == null)
        {
            LogManager.w("3d","Null in on drawing frame. Ignoring this draw. This should not happen.");
            return;
        }
        if (System.currentTimeMillis() - time >= 1000)
        {
            Logger.log(fps + "fps");
            fps = 0;
            time = System.currentTimeMillis();
        }
        fps++;
        final long startTime = System.currentTimeMillis();
        if(!startFrame)
        {
            renderWorld();

            final BaseWorld3dActivity wwAct = BaseWorld3dActivity.getInstance();
            // The first rendered frame sets the ready flag and dismisses the activity's dialog on
            // the UI thread; later frames skip this.
            if(!wwAct.is3DReady())
            {
                wwAct.setIs3DReady(true);
                wwAct.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        wwAct.removeDialog(false);
                    }
                });
            }
        }
        else
        {
            startFrame = false;
        }

        //Update
        final long now = System.currentTimeMillis();
        final long dt = now - lastUpdateWorld;
        if (lastUpdateWorld > 0)
        {
            updateWorld(dt);
        }
        lastUpdateWorld = now;

        //Sleep for FPS
        final long fpsdt = System.currentTimeMillis() - startTime;
        if (fpsdt < 15)
        {
            try
            {
                Thread.sleep(15 - fpsdt);
            }
            catch (InterruptedException e)
            {
                LogManager.w(this, e);
            }
        }
    }

    /**
     * Returns null when no activity instance exists; the stream is closed after decoding.
     */
    @Nullable
    private static Bitmap getBitmapFromAsset(String strName) throws IOException
    {
        final BaseWorld3dActivity wwAct = BaseWorld3dActivity.getInstance();
        if(wwAct != null)
        {
            final AssetManager assetManager = wwAct.getAssets();

            final InputStream istr = assetManager.open(strName);
            final Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            return bitmap;
        }
        return null;
    }


    private void setOpenGl2(boolean isOpenGl2)
    {
        this.isOpenGl2 = isOpenGl2;
    }

    /**
     * The set methods replace the pending value and the add methods build up gestures until the
     * next frame uses them.
     */
    public void setTouchTurn(float touchTurn)
    {
        this.touchTurn = touchTurn;
    }

    public void addToTouchTurn(float touchTurn)
    {
        this.touchTurn += touchTurn;
    }

    public void setTouchTurnUp(float touchTurnUp)
    {
        this.touchTurnUp = touchTurnUp;
    }

    public void addToTouchTurnUp(float touchTurnUp)
    {
        this.touchTurnUp += touchTurnUp;
    }

    public void setScalePercentageWorld(float scaleWorld)
    {
        this.scalePercentageWorld = scaleWorld;
    }

    public void addToScalePercentageWorld(float scaleWorld)
    {
        this.scalePercentageWorld += scaleWorld;
    }

    /**
     * Always flags a change, even for the same view; addLinesNow then skips the FOV swap because
     * lastView equals the new view.
     */
    public void setViewIn3D(ViewIn3D viewIn3D)
    {
        this.lastView = this.viewIn3D;
        this.viewIn3D = viewIn3D;
        changeView = true;
    }

    public ViewIn3D getViewIn3D()
    {
        return viewIn3D;
    }

    public enum ViewIn3D
    {
        WAGON_WHEEL,
        PITCH_MAP
    }

    public enum ViewsToShowIn3D
    {
        WAGON_WHEEL,
        PITCH_MAP,
        WW_AND_PM
    }

    /**
     * Casts a ray from the camera through the touched pixel and intersects it with the ground
     * plane y=0, using t = -pos.y / dir.y. Example: camera y=-60 and dir.y=0.5 give t=120. Returns
     * the ground point as (x, 0, z), or null before the world and buffer exist.
     */
    @Nullable
    public SimpleVector getTouchVector(int touchX, int touchY)
    {
        if (world != null && mframeBuffer != null)
        {
            final SimpleVector dir = Interact2D.reproject2D3DWS(world.getCamera(), mframeBuffer, touchX, touchY).normalize();
            final SimpleVector pos = world.getCamera().getPosition();
            float t = (0 - pos.y) / dir.y;
            float xn = pos.x + t * dir.x;
            float yn = pos.z + t * dir.z;
            return SimpleVector.create(xn, 0f, yn);
        }
        return null;
    }

    /**
     * Picks the nearest object hit by the touch ray within 10000 units; calcMinDistanceAndObject3D
     * returns the distance and the object, so index 1 holds the object.
     */
    @Nullable
    public Object3D selectAnyObjectAt(int touchX, int touchY)
    {
        if(world != null && mframeBuffer != null)
    	{
    		final SimpleVector dir = Interact2D.reproject2D3DWS(world.getCamera(), mframeBuffer, touchX, touchY).normalize();
    		final Object res[] = world.calcMinDistanceAndObject3D(world.getCamera().getPosition(),dir, 10000f);
    		if(res != null && res[1] != null)
    		{
                return (Object3D)res[1];

    		}
    	}
    	return null;
    }

    /**
     * Looks up an object by name in the world, so the world must already be built.
     */
    protected Object3D getPMSquare(String squareName)
    {
    	return world.getObjectByName(squareName);
    }

    /**
     * Picks the visible polylines now, under the lock, from both in-world lists; addLinesNow swaps
     * them into the world on the next frame. A hide-all filter leaves the list empty.
     */
    public void setFilter(@NotNull Line3DFilter filter)
    {
		synchronized (linesLock)
		{
			this.currentFilter = filter;
			this.toFilter = true;
			linesFromFilter.clear();

			if(!filter.isHideAll())
			{
				final List<LineInfo> allLines = new ArrayList<LineInfo>(wwLinesInWorld.size() + pmLinesInWorld.size());
				allLines.addAll(wwLinesInWorld);
				allLines.addAll(pmLinesInWorld);
				for (LineInfo l : allLines)
				{
					if (shouldFilterLine(filter, l))
					{
						linesFromFilter.add(l.getPolyline());
					}
				}
			}
		}
	}

	/**
	 * Returns true when the line should be drawn. A null filter shows every line; a hide-all
	 * filter or a null line shows none. Otherwise the line must pass the innings rule, the runs
	 * rule and the player rule.
	 */
	private static boolean shouldFilterLine(@Nullable Line3DFilter filter, @Nullable LineInfo line)
	{
		boolean shouldFilter = false;
		if(filter == null)
        {
            shouldFilter = true;
        }
	    else if(line != null && !filter.isHideAll())
	    {
	    	boolean shouldFilterRuns = false;
	    	boolean shouldFilterPlayer = false;

			//If the filter wants innings 2 it is OK, but line must have either innings 2 or 3
	    	if( !(filter.getInningFilter() ==BaseWorld3dActivity.InningsFilterState.INNINGS_TWO &&  (line.getInningNumber() != 2 && line.getInningNumber() != 3) ) &&
                !(filter.getInningFilter() ==BaseWorld3dActivity.InningsFilterState.INNINGS_ONE &&   (line.getInningNumber() != 0 && line.getInningNumber() != 1) )
	    	  )
			{
	    		// With runs set, only ball, extra and wicket actions are compared against the
	    		// list, and any other action type is hidden at once; with no runs every line
	    		// passes this rule.
	    		if(filter.getRuns() != null && filter.getRuns().length != 0)
				{
                    if( line.getBallType() == CEConstants.CEOverActionType.CE_ACTION_BALL ||
                        line.getBallType() == CEConstants.CEOverActionType.CE_ACTION_EXTRA ||
                        line.getBallType() == CEConstants.CEOverActionType.CE_ACTION_WICKET)
                    {
                        for(Integer run : filter.getRuns())
                        {
                            if(line.getRuns() == run)
                            {
                                shouldFilterRuns = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                    	//Do not filter these lines.
                    	return false;
                    }
                }
                else
                {
                    //Filter does not contain any runs, so ok.
                    shouldFilterRuns = true;
                }
                //Players are only matched when no team is set or the line's batting/bowling team matches it
                if(filter.getPlayerIDs() != null && filter.getPlayerIDs().size() != 0 &&
                	(filter.getTeamIDFilterBy() == null || filter.getTeamIDFilterBy() == -1 ||
                		(filter.getBatBowlFilterState() == BaseWorld3dActivity.BatBowlFilterState.BAT &&
                			line.getBattingClubTeamID() == filter.getTeamIDFilterBy()) ||
                		(filter.getBatBowlFilterState() == BaseWorld3dActivity.BatBowlFilterState.BOWL &&
                			line.getBowlingClubTeamID() == filter.getTeamIDFilterBy())))
                {
					// A player matches as batter under BAT or as bowler under BOWL;
					// shouldFilterPlayer stays false when no player matches.
					for(Long playID : filter.getPlayerIDs())
                	{
						if((filter.getBatBowlFilterState() == BaseWorld3dActivity.BatBowlFilterState.BAT &&
								line.getBatterID() == playID) ||
							(filter.getBatBowlFilterState() == BaseWorld3dActivity.BatBowlFilterState.BOWL &&
								line.getBowlerID() == playID))
						{
							shouldFilterPlayer = true;
							break;
						}
					}
                }

                if(shouldFilterPlayer && shouldFilterRuns)
                {
                    shouldFilter = true;
                }
            }
        }
        return shouldFilter;
    }

    protected boolean isLockView()
    {
        return lockView;
    }

    /**
     * Locking also stops turning at once, without waiting for setCameraPosition; updateWorld also
     * skips zoom while the lock is set.
     */
    protected void setLockView(boolean lockView)
    {
        this.lockView = lockView;
        this.lockCameraTurning = lockView;
    }
}
