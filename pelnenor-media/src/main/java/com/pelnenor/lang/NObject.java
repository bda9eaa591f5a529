package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Java wrapper over a reference counted native object. A wrapper that claims its handle releases
 * one reference on {@link #dispose()}; one that does not claim it never releases it.
 */
public class NObject {

	/**
	 * Wraps a handle of a registered native type. Factories create bare wrappers that do not claim
	 * the handle; {@link NObject#fromHandle(HNObject, boolean, Class)} decides ownership.
	 */
	public interface FromHandle {
		NObject fromHandle(HNObject handle);
	}

	/**
	 * Factories by native type handle.
	 */
	private static final Map<HNObject, FromHandle> FACTORIES = new ConcurrentHashMap<HNObject, FromHandle>();

	private static native int NObjectTypeOf(HNObjectByReference rhType);

	private static native int NObjectGetType(HNObject hObject, HNObjectByReference rhType);

	private static native int NTypeGetBase(HNObject hType, HNObjectByReference rhBase);

	private static native int NObjectUnref(HNObject hObject);

	private static native int NObjectToString(HNObject hObject, Pointer pValue, int size);

	static {
		Native.register(NCore.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectTypeOf(rhValue));
		// Types and modules wrap as NType and NModule even through NObject.fromHandle(handle).
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObject(handle, false);
			}
		}, NType.class, NModule.class);
	}

	// ==========================================================
	// Protected static methods
	// ==========================================================

	/**
	 * Maps a native type to the factory of its wrapper class, then initializes the dependent
	 * classes so that their own types are registered too.
	 * @param typeHandle Handle of the native type.
	 * @param fromHandle Factory of wrappers.
	 * @param dependents Classes whose native types derive from this one.
	 */
	protected static void registerType(HNObject typeHandle, FromHandle fromHandle, Class<?>... dependents) {
		if (typeHandle == null) {
			throw new NullPointerException("typeHandle");
		}
		if (fromHandle == null) {
			throw new NullPointerException("fromHandle");
		}
		FACTORIES.put(typeHandle, fromHandle);
		for (Class<?> dependent : dependents) {
			initialize(dependent);
		}
	}

	// ==========================================================
	// Public static methods
	// ==========================================================

	/**
	 * Wraps a handle as the nearest registered class of its native type and claims it.
	 * @return The wrapper, or {@code null} for a null handle.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends NObject> T fromHandle(HNObject handle) {
		return (T) fromHandle(handle, true, NObject.class);
	}

	/**
	 * Wraps a handle as the nearest registered class of its native type and claims it.
	 * @return The wrapper, or {@code null} for a null handle.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		return fromHandle(handle, true, cls);
	}

	/**
	 * Wraps a handle as the nearest registered class of its native type.
	 * @param handle Native handle.
	 * @param claimHandle Whether the wrapper releases the handle's reference on dispose.
	 * @param cls Class the wrapper must be an instance of.
	 * @return The wrapper, or {@code null} for a null handle.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean claimHandle, Class<T> cls) {
		if (handle == null) {
			return null;
		}
		// Initializing the class asked for runs its registration before the lookup.
		initialize(cls);
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NObjectGetType(handle, rhType));
		HNObject hType = rhType.getValue();
		FromHandle factory;
		while ((factory = FACTORIES.get(hType)) == null) {
			NResult.check(NTypeGetBase(hType, rhType));
			hType = rhType.getValue();
			if (hType == null) {
				throw new IllegalArgumentException("handle has no registered type");
			}
		}
		NObject value = factory.fromHandle(handle);
		T result = cls.cast(value);
		value.claimHandle = claimHandle;
		return result;
	}

	/**
	 * Wraps each handle of a native array and claims it.
	 * @param arhValues Native array of handles.
	 * @param count Number of handles.
	 * @param cls Class each wrapper must be an instance of.
	 * @param values Receives the wrappers.
	 */
	public static <T extends NObject> void fromHandleArray(Pointer arhValues, int count, Class<T> cls, T[] values) {
		for (int i = 0; i < count; i++) {
			values[i] = fromHandle(getHandleAt(arhValues, i), cls);
		}
	}

	/**
	 * Releases each element of a native array of handles: through its wrapper where there is one,
	 * else by its handle.
	 */
	public static void unrefElementsOrDisposeArray(Pointer arhValues, int count, NObject[] values) {
		for (int i = 0; i < count; i++) {
			unrefOrDispose(getHandleAt(arhValues, i), values == null ? null : values[i]);
		}
	}

	/**
	 * Disposes the wrapper when there is one, else releases the handle.
	 */
	public static void unrefOrDispose(HNObject handle, NObject value) {
		if (value != null) {
			value.dispose();
		} else {
			unref(handle);
		}
	}

	/**
	 * Releases one reference to a native object. A null handle is ignored.
	 */
	public static void unref(HNObject handle) {
		if (handle != null) {
			NObjectUnref(handle);
		}
	}

	/**
	 * Same as {@link #unref(HNObject)}.
	 */
	public static void free(HNObject handle) {
		unref(handle);
	}

	public static HNObject toHandle(NObject value) {
		return value == null ? null : value.getHandle();
	}

	private static HNObject getHandleAt(Pointer arhValues, int index) {
		Pointer p = arhValues.getPointer((long) index * Native.POINTER_SIZE);
		return p == null ? null : new HNObject(p);
	}

	private static void initialize(Class<?> cls) {
		try {
			Class.forName(cls.getName(), true, cls.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// ==========================================================
	// Private fields
	// ==========================================================

	private HNObject handle;
	private boolean claimHandle;

	// ==========================================================
	// Constructors
	// ==========================================================

	protected NObject(HNObject handle, boolean claimHandle) {
		if (handle == null) {
			throw new NullPointerException("handle");
		}
		this.handle = handle;
		this.claimHandle = claimHandle;
	}

	// ==========================================================
	// Public methods
	// ==========================================================

	public final HNObject getHandle() {
		return handle;
	}

	/**
	 * Releases the handle if this wrapper claims it. The wrapper can't be used afterwards.
	 */
	public final void dispose() {
		dispose(true);
	}

	protected void dispose(boolean disposing) {
		if (handle != null && claimHandle) {
			unref(handle);
		}
		handle = null;
	}

	/**
	 * Returns the native name: a type's or module's own name, else the name of the object's type.
	 */
	@Override
	public String toString() {
		int len = NObjectToString(handle, null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NObjectToString(handle, pValue, len + 1));
		} finally {
			NCore.free(pValue);
		}
	}

}
