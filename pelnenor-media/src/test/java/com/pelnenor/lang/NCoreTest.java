/*
 * Checks how NResult maps native result codes to exceptions, including the chain of partial checks
 * used where an IOException is declared, and that NObject.fromHandle wraps a handle as the class
 * registered for its native type, or fails when a different class is asked for.
 */
package com.pelnenor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnenor.media.NMedia;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.junit.jupiter.api.Test;

class NCoreTest {

	@Test
	void resultCodesMapToExceptions() throws IOException {
		// A non-negative result passes through unchanged, so a count such as 7 survives the check.
		assertEquals(7, NResult.check(7));
		assertThrows(RuntimeException.class, () -> NResult.check(-1));
		assertThrows(IllegalArgumentException.class, () -> NResult.check(-2));
		assertThrows(NullPointerException.class, () -> NResult.check(-3));
		assertThrows(IndexOutOfBoundsException.class, () -> NResult.check(-4));
		assertThrows(IllegalStateException.class, () -> NResult.check(-5));
		assertThrows(UnsupportedOperationException.class, () -> NResult.check(-6));
		assertThrows(OutOfMemoryError.class, () -> NResult.check(-7));
		// check turns FILE_NOT_FOUND into a checked FileNotFoundException through checkIO, then
		// wraps it in UncheckedIOException.
		assertInstanceOf(FileNotFoundException.class, assertThrows(UncheckedIOException.class, () -> NResult.check(-9)).getCause());
		// the chain used where an IOException is declared
		assertEquals(-8, NResult.checkUnchecked(-8));
		assertThrows(IllegalArgumentException.class, () -> NResult.checkUnchecked(-2));
		assertEquals(-2, NResult.checkIO(-2));
		assertThrows(FileNotFoundException.class, () -> NResult.checkIO(-9));
		assertThrows(IOException.class, () -> NResult.checkIO(-8));
		// The chain runs checkUnchecked first, which throws the non-I/O errors and passes the I/O
		// codes on, then checkIO, which throws those as checked exceptions, then checkAll for
		// anything left; 0 passes all three.
		assertEquals(0, NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(0))));
	}

	@Test
	void handlesWrapAsTheirRegisteredClass() {
		// A null handle wraps as null rather than throwing.
		assertNull(NObject.fromHandle(null));
		NModule module = NMedia.nativeModuleOf();
		// Asking for NObject still gives the NModule subclass registered for the handle's type,
		// while asking for NType with the same handle throws ClassCastException.
		assertInstanceOf(NModule.class, NObject.fromHandle(module.getHandle(), false, NObject.class));
		assertThrows(ClassCastException.class, () -> NObject.fromHandle(module.getHandle(), false, NType.class));
		module.dispose();
		// dispose leaves the object without a handle.
		assertNull(module.getHandle());
	}

}
