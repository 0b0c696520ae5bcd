/*
 * Checks that removeZero strips only leading zeros, keeping trailing zeros and leaving strings
 * without leading zeros unchanged.
 */
package net.tallatia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {
	@Test
	public void removeZeroTiraSoOsZerosAEsquerda() {
		assertEquals("61", Strings.removeZero("0061"));
		assertEquals("610", Strings.removeZero("0610"));
		assertEquals("33334444", Strings.removeZero("33334444"));
	}
}
