package net.tallatia.util;

public class Strings {
	/**
	 * Retira os zeros à esquerda de um código de área ou telefone ("061" -> "61").
	 */
	public static String removeZero(String valor) {
		// Only the leading run of zeros is removed, so "000" becomes "". A null value throws
		// NullPointerException.
		return valor.replaceFirst("^0+", "");
	}
}
