package nz.co.dalrelin.android.crichq.util.helpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Class providing methods for manipulating code via reflection
 * 
 */
public class ReflectionHelper {
	private ReflectionHelper() {
		// prevent instantiation
	}

	/**
	 * Gets all the fields for the passed Class, including the ones declared in superclasses, all the way up to Object
	 * 
	 * @param type
	 *            The type to retrieve the fields from
	 * @return A list of all fields captured as described above.
	 */
	@NotNull
	public static List<Field> getInheritedFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		// Subclass fields come first. Shadowed fields with the same name appear once per declaring
		// class.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * Copies values of a class source to another one destination. Note, only instances of the same class can be cloned
	 * 
	 * @param src
	 *            The object to copy from
	 * @param dest
	 *            The object to copy to
	 * @param pHowDeep
	 *            How deep in the parent classes to copy fields from, 0 does no parents and only this one, 1 does this one and his parents and so on.
	 */
	public static void copy(@NotNull Object src, @Nullable Object dest, int pHowDeep) {
		// Copies fields level by level starting at src's runtime class. Static and final fields
		// are included, so setting a final field may throw. A null dest copies nothing.
		try {
			Class<?> aClass = src.getClass();
			int count = 0;
			while (dest != null && aClass != null) {
				Field fields[] = aClass.getDeclaredFields();
				for (Field f : fields) {
					f.setAccessible(true);
					// The copy is shallow: referenced objects are shared, not duplicated. A dest
					// that is not an instance of the declaring class throws
					// IllegalArgumentException.
					f.set(dest, f.get(src));
				}
				if (count == pHowDeep) {
					break;
				}
				aClass = aClass.getSuperclass();
				count++;
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw UncheckedThrow.throwUncheckedWithLog(ReflectionHelper.class, e);
		}
	}

}
