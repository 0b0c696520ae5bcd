/*
 * STAND-IN da ponte de comunicação do GPP (plataforma pré-paga), que não pode
 * ser obtida aqui. Não é o GPP: atende o protocolo de GppConnBridgeClient para
 * testes e uso local, com os assinantes de stubs/assinantes.txt e seus saldos
 * em memória.
 *
 *   java stubs/GppBridgeStub.java [porta] [arquivo de assinantes]
 *
 * Códigos: 0 aceito, 1 telefone não cadastrado, 2 recarga já creditada.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GppBridgeStub {
	private static final Map<String, BigDecimal> saldos = new HashMap<>();
	private static final Set<String> recargasCreditadas = new HashSet<>();

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 7800;
		String arquivo = args.length > 1 ? args[1] : "stubs/assinantes.txt";
		for (String linha : Files.readAllLines(Paths.get(arquivo))) {
			String[] campos = linha.trim().split("\\s+");
			if (campos.length == 2 && !linha.startsWith("#"))
				saldos.put(campos[0], new BigDecimal(campos[1]));
		}
		ServerSocket servidor = new ServerSocket(porta);
		System.out.println("GPP Bridge stand-in escutando na porta " + porta + " com " + saldos.size() + " assinantes");
		while (true) {
			try (Socket socket = servidor.accept()) {
				String pedido = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
				if (pedido != null)
					new PrintWriter(socket.getOutputStream(), true).println(atende(pedido.split("\\|", -1)));
			}
		}
	}

	// VALIDA|telefone|valor|tipo  ou  ENVIA|telefone|tipoTrx|rechargeId|nsu|loja|tipoCredito|valor|...
	private static short atende(String[] campos) {
		String telefone = campos[1];
		if (!saldos.containsKey(telefone))
			return 1;
		if (campos[0].equals("VALIDA"))
			return 0;
		if (!recargasCreditadas.add(campos[3]))
			return 2;
		BigDecimal saldo = saldos.get(telefone).add(new BigDecimal(campos[7]));
		saldos.put(telefone, saldo);
		System.out.println("Recarga " + campos[3] + " de " + campos[7] + " creditada em " + telefone + ": saldo " + saldo);
		return 0;
	}
}
