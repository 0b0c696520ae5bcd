/*
 * Runs TrxSender end to end against the credito, iab1 and iab2 databases from db.properties, plus
 * a bridge process started from stubs/GppBridgeStub.java. Each test seeds TB_TRANSACAO_DIA rows
 * and runs the sender for a set number of read cycles. It then checks the resulting rows and the
 * captured log. The sender's own static Registry objects are fetched by reflection and changed in
 * place, so restaura must reset each property a test changes.
 */
package net.tallatia.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;

import net.tallatia.database.TransferDBWrapper;
import net.tallatia.util.Registry;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Cada tarefa do TrxSender, rodando como o Transfer o inicia (run() numa thread,
 * interrompida quando as linhas foram tratadas), contra as bases locais e o
 * stand-in da ponte do GPP (stubs/).
 */
public class TrxSenderTest {
	/**
	 * With n occurrences, split(..., -1) gives n+1 parts. executa therefore keeps waiting until
	 * this message has been logged ciclos times.
	 */
	private static final String FIM_CICLO = "Não há registros para processar...";

	private final TransferDBWrapper db = new TransferDBWrapper();
	private Registry bases;
	private Registry configDb;
	private Registry config;
	private Process ponteGpp;

	@Before
	public void limpa() throws Exception {
		bases = new Registry("db");
		// These are the same objects TrxSender reads, not copies, so a setProperty here changes
		// what the sender sees.
		configDb = registry("configDb");
		config = registry("config");
		// restaura does not reset this, so every test in the class runs with this value.
		config.setProperty("TRXSENDER_SLEEP", "1");
		// Clearing all three bases keeps the COUNT and STRING_AGG assertions limited to rows this
		// test seeded.
		sql("credito", "DELETE FROM TB_TRANSACAO_DIA; DELETE FROM TB_TRANSACAO_PROCESSADA");
		sql("iab1", "DELETE FROM TB_TRANSACAO_REJEITADA");
		sql("iab2", "DELETE FROM TB_TRANSACAO_REJEITADA");
	}

	@After
	public void restaura() throws Exception {
		// The Registry objects are shared statics, so values left changed by one test would carry
		// into the next.
		config.setProperty("VALIDA_TELEFONE", "ON");
		configDb.setProperty("iab2.url", "jdbc:postgresql://localhost:5432/iab2");
		if (ponteGpp != null) {
			// waitFor blocks until the process has exited, so the port is free before the next
			// test starts another one.
			ponteGpp.destroy();
			ponteGpp.waitFor();
		}
	}

	@Test
	public void recargasDeTelefonesConhecidosSaoEntregues() throws Exception {
		iniciaPonteGpp();
		// Both phones are expected to be accepted. Both rows should end as EF, the day table
		// should be empty and there should be no rejection.
		recarga(1001, "'2004-06-01 10:00'", "061", "3333", "4444");
		recarga(1002, "'2004-06-01 10:05'", "011", "5555", "6666");
		executa(1);
		assertEquals("0", valor("credito", "SELECT COUNT(*) FROM TB_TRANSACAO_DIA"));
		assertEquals("1001 EF|1002 EF", valor("credito", "SELECT STRING_AGG(NUM_ID_TRAN_CON || ' '"
				+ " || IDT_STATUS, '|' ORDER BY DAT_TRA) FROM TB_TRANSACAO_PROCESSADA"));
		assertEquals("0", valor("iab1", "SELECT COUNT(*) FROM TB_TRANSACAO_REJEITADA"));
	}

	@Test
	public void telefoneRecusadoNaValidacao() throws Exception {
		iniciaPonteGpp();
		recarga(1003, "'2004-06-01 10:06'", "061", "9999", "0000");
		executa(1);
		// The bridge returns 1 for a phone it does not know. The test expects status PR with that
		// code, plus a rejection with status P and code 13 in both IAB bases.
		assertRecusada(1003, "1 Telefone não cadastrado no GPP");
		assertEquals("P 13", valor("iab1", "SELECT IDT_STATUS || ' ' || COD_ERRO FROM TB_TRANSACAO_REJEITADA"));
		assertEquals("P 13", valor("iab2", "SELECT IDT_STATUS || ' ' || COD_ERRO FROM TB_TRANSACAO_REJEITADA"));
	}

	@Test
	public void recargaRepetidaRecusadaPeloGpp() throws Exception {
		iniciaPonteGpp();
		// Both rows share transaction id 1001. The first is expected as EF, the second as refused
		// with code 2, and only the second, with prefix 3222, should reach the rejection tables.
		recarga(1001, "'2004-06-01 10:00'", "061", "3333", "4444");
		recarga(1001, "'2004-06-01 10:07'", "061", "3222", "1111");
		executa(1);
		assertEquals("EF", valor("credito", "SELECT IDT_STATUS FROM TB_TRANSACAO_PROCESSADA WHERE DAT_TRA = '2004-06-01 10:00'"));
		assertEquals("PR 2 Recarga já creditada no GPP", valor("credito", "SELECT IDT_STATUS || ' ' || COD_ERRO"
				+ " || ' ' || DES_ERRO FROM TB_TRANSACAO_PROCESSADA WHERE DAT_TRA = '2004-06-01 10:07'"));
		assertEquals("3222", valor("iab1", "SELECT STRING_AGG(NUM_PRE_TEL, '|') FROM TB_TRANSACAO_REJEITADA"));
		assertEquals("3222", valor("iab2", "SELECT STRING_AGG(NUM_PRE_TEL, '|') FROM TB_TRANSACAO_REJEITADA"));
	}

	@Test
	public void validacaoDesligadaNadaEnvia() throws Exception {
		iniciaPonteGpp();
		config.setProperty("VALIDA_TELEFONE", "OFF");
		recarga(1001, "'2004-06-01 10:00'", "061", "3333", "4444");
		executa(1);
		// With validation OFF, the row is expected to stay DP and nothing should be processed.
		assertEquals("DP", valor("credito", "SELECT IDT_STATUS FROM TB_TRANSACAO_DIA"));
		assertEquals("0", valor("credito", "SELECT COUNT(*) FROM TB_TRANSACAO_PROCESSADA"));
	}

	@Test
	public void iab2ForaDoArRecusaGravadaNoIab1() throws Exception {
		iniciaPonteGpp();
		// Pointing iab2 at a database that does not exist makes only that connection fail. The
		// rejection is still expected in iab1, and an IAB_Transfer log line should report the
		// failure.
		configDb.setProperty("iab2.url", "jdbc:postgresql://localhost:5432/iab2_inexistente");
		recarga(1003, "'2004-06-01 10:06'", "061", "9999", "0000");
		String log = executa(1);
		assertRecusada(1003, "1 Telefone não cadastrado no GPP");
		assertEquals("1", valor("iab1", "SELECT COUNT(*) FROM TB_TRANSACAO_REJEITADA"));
		assertEquals("0", valor("iab2", "SELECT COUNT(*) FROM TB_TRANSACAO_REJEITADA"));
		assertTrue(log.contains("IAB_Transfer Problemas com conexão na Base de dados IAB II"));
	}

	@Test
	public void ponteGppForaDoArDesfazETentaDeNovo() throws Exception {
		// No bridge is started, so every connection is refused. Over two cycles the row is
		// expected to stay DP and be retried, which the count of "Processando nova Transacao"
		// checks.
		recarga(1001, "'2004-06-01 10:00'", "061", "3333", "4444");
		String log = executa(2);
		assertEquals("DP", valor("credito", "SELECT IDT_STATUS FROM TB_TRANSACAO_DIA"));
		assertEquals("0", valor("credito", "SELECT COUNT(*) FROM TB_TRANSACAO_PROCESSADA"));
		assertEquals(2, log.split("Processando nova Transacao", -1).length - 1);
		assertTrue(log.contains("logtrxsender [net.tallatia.transfer.TrxSender.execute()] Erro Generico:"));
		assertTrue(log.contains("IAB_Transfer [net.tallatia.transfer.TrxSender.execute()] Erro Generico:java.net.ConnectException"));
	}

	/** Roda o TrxSender até o fim de <ciclos> leituras e devolve o que foi logado. */
	private String executa(int ciclos) throws Exception {
		StringWriter log = new StringWriter();
		// "%c %m%n" puts the category name first on each line. The log assertions depend on that
		// prefix, such as "IAB_Transfer" or "logtrxsender".
		WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), log);
		Logger.getRootLogger().addAppender(appender);
		Thread sender = new Thread(new TrxSender());
		sender.setName("TrxSender");
		sender.start();
		// The 30-second cap keeps a sender that never logs FIM_CICLO from hanging the test.
		long limite = System.currentTimeMillis() + 30000;
		while (log.toString().split(FIM_CICLO, -1).length <= ciclos && System.currentTimeMillis() < limite)
			Thread.sleep(50);
		sender.interrupt();
		// join waits for the thread to end before the appender is removed, so the returned text
		// holds the whole run.
		sender.join();
		Logger.getRootLogger().removeAppender(appender);
		return log.toString();
	}

	private void iniciaPonteGpp() throws Exception {
		// This is the file GppConnBridgeClient reads, so the client connects to this process.
		String porta = new Registry("gppBridge").getProperty("PORT");
		// redirectErrorStream merges stderr into the stream read below. The blocking readLine
		// returns only after the bridge prints its listening line, which happens after it binds
		// the port.
		ponteGpp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/GppBridgeStub.java", porta).redirectErrorStream(true).start();
		// a primeira linha diz que a ponte está escutando
		new BufferedReader(new InputStreamReader(ponteGpp.getInputStream())).readLine();
	}

	private void recarga(long numIdTranCon, String datTra, String area, String prefixo, String numero) throws Exception {
		// datTra arrives already quoted as a SQL literal. The other columns are fixed: concession
		// 165, company 1, value 20.00.
		sql("credito", "INSERT INTO TB_TRANSACAO_DIA (COD_ID_CONCESS, COD_ID_EMP, DAT_TRA, NUM_ID_TRAN_CON,"
				+ " COD_ARE_TEL, NUM_PRE_TEL, NUM_TEL4, NUM_DIG_TEL, VAL_TRANSACAO, NUM_ID_TRAN_FIN, COD_ID_MIDIA)"
				+ " VALUES (165, 1, " + datTra + ", " + numIdTranCon + ", '" + area + "', '" + prefixo + "', '"
				+ numero + "', '1', 20.00, '900001', 3)");
	}

	private void assertRecusada(long numIdTranCon, String erro) throws Exception {
		// A refused recharge must leave the day table and appear in the processed table as PR,
		// followed by its code and description.
		assertEquals("0", valor("credito", "SELECT COUNT(*) FROM TB_TRANSACAO_DIA"));
		assertEquals("PR " + erro, valor("credito", "SELECT IDT_STATUS || ' ' || COD_ERRO || ' ' || DES_ERRO"
				+ " FROM TB_TRANSACAO_PROCESSADA WHERE NUM_ID_TRAN_CON = " + numIdTranCon));
	}

	private void sql(String base, String comando) throws Exception {
		Connection conn = db.createConnection(bases, base);
		conn.createStatement().execute(comando);
		db.close(conn);
	}

	private String valor(String base, String consulta) throws Exception {
		Connection conn = db.createConnection(bases, base);
		ResultSet rs = conn.createStatement().executeQuery(consulta);
		// A COUNT query always returns one row. STRING_AGG over no rows yields null.
		rs.next();
		String valor = rs.getString(1);
		db.close(conn);
		return valor;
	}

	/** Os arquivos de configuração que o TrxSender leu. */
	private static Registry registry(String campo) throws Exception {
		Field field = TrxSender.class.getDeclaredField(campo);
		field.setAccessible(true);
		// Reading a static field this way initializes TrxSender if it has not been initialized
		// yet, which runs its static initializer.
		return (Registry) field.get(null);
	}
}
