package net.tallatia.log;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Log de eventos de uma origem, à parte do log do programa: cada mensagem vai
 * à categoria de log4j com o nome da origem (appender próprio em
 * logTrxSender.properties, com data e hora).
 */
public class LogEventViewer {
	/**
	 * One instance per origin name. The HashMap is only touched inside the synchronized
	 * getInstance.
	 */
	private static final Map<String, LogEventViewer> instancias = new HashMap<String, LogEventViewer>();

	private final Logger eventos;

	private LogEventViewer(String origem) {
		eventos = Logger.getLogger(origem);
	}

	public static synchronized LogEventViewer getInstance(String origem) {
		return instancias.computeIfAbsent(origem, LogEventViewer::new);
	}

	public void logaMsg(String msg) {
		// Every message is logged at ERROR, so it passes any level threshold set on the origin's
		// appender.
		eventos.error(msg);
	}
}
