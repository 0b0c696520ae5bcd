package net.tallatia.database;

/**
 * Falha ao conectar a uma base de dados.
 */
public class DBConnException extends Exception {
	/**
	 * The cause is kept, so the driver's own exception stays reachable through getCause.
	 */
	public DBConnException(String msg, Throwable causa) {
		super(msg, causa);
	}
}
