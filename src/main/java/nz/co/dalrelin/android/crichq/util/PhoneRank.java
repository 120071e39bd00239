/*
 * Static helpers that rate how capable the device is, and that build a memory report for logging.
 * GPU rank comes from the OpenGL renderer string, or from a fixed list of model names. Memory rank
 * comes from the heap limit, and optionally from a free-memory estimate made of runtime and
 * native-heap figures. isSafeForOpenGL2WithAA combines the GLES version, heap size, core count and
 * model rank into one yes/no answer. The only shared state is the highest CPU core count seen so
 * far, which the core-count method updates.
 */
package nz.co.dalrelin.android.crichq.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Debug;

import com.threed.jpct.TextureManager;

import javax.microedition.khronos.opengles.GL10;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhoneRank {
    private static final int HONEYCOMB_MR2 = 13;
    private static final int HONEYCOMB = 11;
    /**
     * Set when the class loads, and raised by getNumberOfCpuCores whenever the runtime reports
     * more cores. The count it returns therefore never drops, even if fewer processors are
     * reported later.
     */
    private static int highestNumberOfFoundCpuCores = Runtime.getRuntime().availableProcessors();

    public enum GpuRank {
        SOFTWARE, UNKNOWN, MED, HIGH
    }

    public enum MemRank {
        LOW, MED, HIGH, VERY_HIGH
    }

    private static final String[] highEndModels = new String[]{
		"HTC Sensation Z710a", "GT-I9100T",	 "MZ601", "Optimus 2X","Galaxy Nexus", "LG-P990"
    };

    /**
     * While this array is empty, getGPURankByModelName cannot return MED.
     */
    private static final String[] midEndModels = new String[]{
    };

    /**
     * Converts bytes to megabytes and truncates the result, so 67108864 bytes gives 64.
     */
    public static long getMaxMem() {
        return (long) (Runtime.getRuntime().maxMemory() / 1048576.0f);
    }

    public static int getNumberOfCpuCores() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > highestNumberOfFoundCpuCores) highestNumberOfFoundCpuCores = cores;
        return highestNumberOfFoundCpuCores;
	}

    /**
     * Returns only SOFTWARE, HIGH or UNKNOWN, and never MED. glGetString needs a GL context that
     * is current on the calling thread.
     */
    public static GpuRank getGPURank(@NotNull GL10 gl) {
		String renderer = gl.glGetString(GL10.GL_RENDERER);
        GpuRank rank;
        if (renderer.contains("PixelFlinger")) {
            LogManager.d("PhoneRank", "Using software renderer (PixelFlinger): " + renderer);
            rank = GpuRank.SOFTWARE;
        } else {
            LogManager.d("PhoneRank", "Using hardware renderer (Not PixelFlinger): " + renderer);
            // This is a substring match, so any renderer string that contains this text ranks
            // HIGH.
            if (renderer.contains("NVIDIA Tegra")) {
				rank = GpuRank.HIGH; 
			} else {
                rank = GpuRank.UNKNOWN; //Unable to rank. Check by phone model?
            }
        }
		return rank;
	}
    
    public static GpuRank getGPURankByModelName() {
        if (Build.MODEL == null || Build.MODEL.length() == 0) return GpuRank.UNKNOWN;
        LogManager.d("PhoneRank", "Checking Model: " + Build.MODEL);
        // Each name must match the whole model string, ignoring case; a substring does not match.
        // The high-end list is checked first, so a name listed in both arrays ranks HIGH.
        for (String model : highEndModels) if (Build.MODEL.equalsIgnoreCase(model)) return GpuRank.HIGH;
        for (String model : midEndModels) if (Build.MODEL.equalsIgnoreCase(model)) return GpuRank.MED;
        return GpuRank.UNKNOWN;
    }

    public static boolean isSafeForOpenGL2WithAA(Activity act) {
        if (Build.VERSION.SDK_INT < 5) return false;
        final ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means GLES 2.0;
        // anything lower cannot run a GLES 2 renderer.
        if (info.reqGlEsVersion < 0x20000) return false;
        // A heap above 30 MB combined with more than one core is enough on its own. Otherwise the
        // model list decides: for example, a 24 MB single-core "Galaxy Nexus" still passes because
        // it is listed HIGH.
        if (getMaxMem() > 30 && getNumberOfCpuCores() > 1) return true;
        GpuRank rank = getGPURankByModelName();
        return (rank == GpuRank.HIGH || rank == GpuRank.MED);
	}

    public static long getCurrentFreeRamMegs() {
        // Rounds to the nearest megabyte, whereas getMaxMem truncates.
        return Math.round(getCurrentFreeRamBytes() / 1048576.0f);
    }

    public static long getCurrentFreeRamBytes() {
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		long nativeMem = Debug.getNativeHeapAllocatedSize();
		long maxMem = Runtime.getRuntime().maxMemory();
		// Heap limit minus the Java heap in use (total minus free) minus native allocations. For
		// example, max 64 MB, total 40, free 10 and native 12 gives 64 - 30 - 12 = 22 MB. The
		// result goes negative when native use outgrows the remaining headroom.
		return maxMem - (totalMem - freeMem) - nativeMem;
	}
    
    public static MemRank getMaxMemRank() {
        long maxMem = getMaxMem();
        // Strictly-greater thresholds in megabytes: 64 gives VERY_HIGH, 48 gives HIGH, 24 gives
        // MED and 22 gives LOW.
        if (maxMem > 60) return MemRank.VERY_HIGH;
		else if (maxMem > 41) return MemRank.HIGH; 
		else if (maxMem > 22) return MemRank.MED; 
		else return MemRank.LOW;
	}

    private static boolean isAndroid3X() {
        // True for SDK levels 11, 12 and 13 inclusive.
        return Build.VERSION.SDK_INT >= HONEYCOMB &&
                Build.VERSION.SDK_INT <= HONEYCOMB_MR2;
	}
	
    /**
     * Each tier needs the heap limit above its threshold and enough free memory. Outside 3.x, the
     * free-memory floor is lower than the heap threshold; on 3.x it must match it. Tiers are tried
     * from the top down, and LOW is the fallback.
     */
    public static MemRank getMaxAndFreeMemRank() {
        long leftMem = getCurrentFreeRamMegs();
        long maxMem = getMaxMem();
        MemRank rank;
        LogManager.d("PhoneRank", "Max Mem: " + maxMem + " Mem Left:" + leftMem);
        boolean isAndroid3 = isAndroid3X();
        // && binds tighter than ||, so this reads as (!isAndroid3 && leftMem > 45) || leftMem >
        // 60. With max 64 MB and 50 MB free, a non-3.x device is VERY_HIGH. On 3.x it fails here
        // (50 is not above 60), then passes the next tier (64 > 41 and 50 > 41) and ends up HIGH.
        if (maxMem > 60
                && (!isAndroid3 && leftMem > 45 || leftMem > 60)) {
            LogManager.d("PhoneRank", "Very high ram free.");
            rank = MemRank.VERY_HIGH;
        } else if (maxMem > 41
                && (!isAndroid3 && leftMem > 28 || leftMem > 41)) {
            LogManager.d("PhoneRank", "High ram free");
            rank = MemRank.HIGH;
        } else if (maxMem > 22
                && (!isAndroid3 && leftMem > 12 || leftMem > 22)) {
            LogManager.d("PhoneRank", "Med ram free");
            rank = MemRank.MED;
        } else {
            LogManager.d("PhoneRank", "Low ram free");
            rank = MemRank.LOW;
        }
        return rank;
    }

    /**
     * Builds one tab-aligned line per metric. The figures from MemoryInfo are in kilobytes, so
     * dividing by 1024 gives megabytes; the byte counts for thread and global allocations divided
     * by 1024 give kilobytes. context may be null.
     */
    public static String getPhoneMemoryStats(@Nullable Context context) {
        android.os.Debug.MemoryInfo memoryInfo = new android.os.Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        long maxMem = getMaxMem();
        long allocated = (long) (Debug.getNativeHeapAllocatedSize() / 1048576.0f);
        long nativeHeapFree = (long) (Debug.getNativeHeapFreeSize() / 1048576.0f);
        long nativeHeapSize = (long) (Debug.getNativeHeapSize() / 1048576.0f);

        long threadAllocSize = (long) (Debug.getThreadAllocSize() / 1024.0f );
        long globalAllocSize = (long) (Debug.getGlobalAllocSize() / 1024.0f );
        long globalFreedSize = (long) (Debug.getGlobalFreedSize() / 1024.0f );
        long leftMem = getCurrentFreeRamMegs();

        long total_pss = (long) (memoryInfo.getTotalPss() / 1024.0f);
        long total_private_dirty = (long) (memoryInfo.getTotalPrivateDirty() / 1024.0f);
        long total_shared_dirty = (long) (memoryInfo.getTotalSharedDirty() / 1024.0f);

        @SuppressWarnings("deprecation")
        long dalvik_pss = (long) (memoryInfo.dalvikPss / 1024.0f);
        @SuppressWarnings("deprecation")
        long dalvik_private_dirty = (long) (memoryInfo.dalvikPrivateDirty / 1024.0f);

        @SuppressWarnings("deprecation")
        long native_pss = (long) (memoryInfo.nativePss / 1024.0f);
        @SuppressWarnings("deprecation")
        long native_private_dirty = (long) (memoryInfo.nativePrivateDirty / 1024.0f);

        long freeMemory = (long) (Runtime.getRuntime().freeMemory() / 1048576.0f);
        long totalMemory = (long) (Runtime.getRuntime().totalMemory() / 1048576.0f);

        // -1 is what the report shows when no context is given to query the memory class.
        long andAppMemLimit = -1;
        if (context != null) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            andAppMemLimit= activityManager.getMemoryClass();
        }
        // Reads usage from the jPCT TextureManager singleton, so the report includes texture
        // memory even though the runtime figures do not.
        long jpctUsageInK = (long) (TextureManager.getInstance().getMemoryUsage() / 1024.0f);
        return "Runtime.getRuntime().maxMemory:\t\t" + maxMem + " Mb \n" +
                "Runtime.getRuntime().freeMemory:\t\t" + freeMemory + " Mb \n" +
                "Runtime.getRuntime().totalMemory:\t\t" + totalMemory + " Mb \n" +
                "Debug.getNativeHeapAllocatedSize:\t\t" + allocated + " Mb \n" +
                "Debug.getNativeHeapFreeSize:\t\t\t" + nativeHeapFree + " Mb \n" +
                "Debug.getNativeHeapSize:\t\t\t\t" + nativeHeapSize + " Mb \n" +
                "Debug.getThreadAllocSize:\t\t\t\t" + threadAllocSize + " Kb \n" +
                "Debug.getGlobalAllocSize:\t\t\t\t" + globalAllocSize + " Kb \n" +
                "Debug.getGlobalFreedSize:\t\t\t\t" + globalFreedSize + " Kb \n" +
                "memoryInfo.getTotalPss:\t\t\t\t" + total_pss + " Mb \n" +
                "memoryInfo.getTotalPrivateDirty:\t\t" + total_private_dirty + " Mb \n" +
                "memoryInfo.getTotalSharedDirty:\t\t" + total_shared_dirty + " Mb \n" +
                "memoryInfo.dalvikPss:\t\t\t\t\t" + dalvik_pss + " Mb \n" +
                "memoryInfo.dalvikPrivateDirty:\t\t\t" + dalvik_private_dirty + " Mb \n" +
                "memoryInfo.nativePss:\t\t\t\t\t" + native_pss + " Mb \n" +
                "memoryInfo.nativePrivateDirty:\t\t\t" + native_private_dirty + " Mb \n" +
                "JPCT texture usage:\t\t\t\t\t" + jpctUsageInK + " Kb \n" +
                "Memory Left:\t\t\t\t\t\t\t" + leftMem + " Mb \n" +
                "Memory Left (based on Pss):\t\t\t" + (maxMem - total_pss) + " Mb \n" +
                "activityManager.getMemoryClass:\t\t" + andAppMemLimit + " Mb \n" +
                "CPU Cores Free:\t\t\t\t\t\t" + getNumberOfCpuCores();
	}

    public static void printPhoneStats(Context context) {
        LogManager.d("PhoneRank", getPhoneMemoryStats(context));
    }

    /**
     * Compares the truncated megabyte value, so a heap just under 20 MB counts as 19.
     */
    public static boolean is19MegOrLessHeap() {
        return PhoneRank.getMaxMem() <= 19;
    }
}
