package net.tallatia.commbridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import net.tallatia.util.Registry;

/**
 * Cliente da ponte de comunicação do GPP (gppBridge.properties: HOST e PORT).
 * Cada pedido é uma linha com os campos separados por "|"; a ponte responde
 * uma linha com o código de retorno (0 = aceito).
 */
public class GppConnBridgeClient {
	private static GppConnBridgeClient instance = null;

	private final String host;
	private final int port;

	private GppConnBridgeClient() throws IOException {
		Registry config = new Registry("gppBridge");
		host = config.getProperty("HOST");
		// A missing PORT reaches parseInt as null and throws NumberFormatException, not
		// IOException.
		port = Integer.parseInt(config.getProperty("PORT"));
	}

	/**
	 * Lazy singleton: the first call reads gppBridge.properties once, and synchronized keeps two
	 * threads from both building it. If the constructor throws, instance stays null and the next
	 * call tries again.
	 */
	public static synchronized GppConnBridgeClient getInstance() throws IOException {
		if (instance == null)
			instance = new GppConnBridgeClient();
		return instance;
	}

	/**
	 * Pede ao GPP a validação do telefone para uma recarga do valor informado.
	 */
	public short validaTelefone(String telefone, float valor, String tipoTransacao) throws IOException {
		// The value goes out through String.valueOf, so 20f is sent as "20.0".
		return envia("VALIDA", telefone, String.valueOf(valor), tipoTransacao);
	}

	/**
	 * Envia a recarga ao GPP para crédito no telefone.
	 */
	public short enviaTrx(String telefone, String tipoTrx, String rechargeId,
			String nsuBanco, String codLoja, String tipoCredito, float valor,
			String dataHora, String dataTransmissao, String dataContabil,
			String terminal, String tipoTerminal, String sistemaOrigem,
			String operador) throws IOException {
		return envia("ENVIA", telefone, tipoTrx, rechargeId, nsuBanco, codLoja,
				tipoCredito, String.valueOf(valor), dataHora, dataTransmissao,
				dataContabil, terminal, tipoTerminal, sistemaOrigem, operador);
	}

	/**
	 * Each request opens its own socket, and the finally closes it even when the reply cannot be
	 * parsed.
	 */
	private short envia(String... campos) throws IOException {
		Socket socket = new Socket(host, port);
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// No field may contain "|" or a line break, or the bridge would read shifted fields or
			// a cut-off line.
			out.write(String.join("|", campos) + "\n");
			out.flush();
			String resposta = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8")).readLine();
			if (resposta == null)
				throw new IOException("Ponte do GPP fechou a conexão sem responder");
			// A reply that is not a number, or is outside the short range, throws
			// NumberFormatException.
			return Short.parseShort(resposta.trim());
		} finally {
			socket.close();
		}
	}
}
