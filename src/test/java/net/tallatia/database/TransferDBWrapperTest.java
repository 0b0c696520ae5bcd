package net.tallatia.database;

import java.sql.Connection;

import net.tallatia.util.Registry;

import org.junit.Test;

public class TransferDBWrapperTest {
	/** O TrxSender chama rollBackTrx e close nos seus catch e finally sem checar a conexão. */
	@Test
	public void rollBackEFechamentoNuncaLancamExcecao() throws Exception {
		TransferDBWrapper db = new TransferDBWrapper();
		db.rollBackTrx(null);
		db.close(null);
		// This needs the iab1 base from db.properties to be reachable.
		Connection conn = db.createConnection(new Registry("db"), "iab1");
		db.beginTrx(conn);
		db.close(conn);
		// Rollback and close run on a connection that is already closed and must stay silent.
		db.rollBackTrx(conn);
		db.close(conn);
	}
}
