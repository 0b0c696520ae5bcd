/*
 * Loads <nome>.properties from the classpath root as UTF-8 into the Properties it extends. Later
 * lookups are plain getProperty calls, and a missing file makes construction fail.
 */
package net.tallatia.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Arquivo de configuração <nome>.properties lido do classpath.
 */
public class Registry extends Properties {
	public Registry(String nome) throws IOException {
		InputStream in = Registry.class.getResourceAsStream("/" + nome + ".properties");
		if (in == null)
			throw new FileNotFoundException(nome + ".properties não encontrado no classpath");
		try {
			load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
	}
}
