package net.tallatia.log;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Logging {
	/**
	 * Configura o log4j a partir do arquivo do classpath e retorna a categoria pedida.
	 */
	public static Category getLogging(String nome, String arquivo) {
		// Each call reconfigures log4j for the whole program, not only the category it returns.
		PropertyConfigurator.configure(Logging.class.getResource("/" + arquivo));
		return Logger.getLogger(nome);
	}
}
