/*
 * Wraps the JDBC access the transfer job needs. It opens connections by base name from a Registry.
 * It runs one query whose ResultSet is kept in an instance field and read through cursor
 * accessors. It sends every update, insert and delete through one prepared-statement helper. A
 * caller must call searchTrxDP before next or any getter. beginTrx turns off auto-commit, so the
 * writes that follow stay pending until commitTrx or rollBackTrx.
 */
package net.tallatia.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.tallatia.util.Registry;

/**
 * Acesso às bases credito (TB_TRANSACAO_DIA e TB_TRANSACAO_PROCESSADA) e
 * iab1/iab2 (TB_TRANSACAO_REJEITADA) usado pelo TrxSender.
 */
public class TransferDBWrapper {
	/**
	 * These four columns pick out one TB_TRANSACAO_DIA row. Any statement ending in CHAVE must
	 * pass its last four values in this order, because executa binds by position: concession,
	 * company, timestamp, transaction id.
	 */
	private static final String CHAVE = " WHERE COD_ID_CONCESS = ? AND COD_ID_EMP = ? AND DAT_TRA = ? AND NUM_ID_TRAN_CON = ?";

	/**
	 * Only searchTrxDP sets this, and each search replaces the previous cursor. Calling next or a
	 * getter before any search throws NullPointerException.
	 */
	private ResultSet rs = null; // transacoes DP da ultima pesquisa

	/**
	 * Abre uma conexão com a base <base> de db.properties.
	 */
	public Connection createConnection(Registry config, String base) throws DBConnException {
		// For base "iab1" this reads iab1.driver, iab1.url, iab1.user and iab1.password. Any
		// failure is wrapped in DBConnException with its cause, including an unknown driver class,
		// a missing driver property or a refused connection.
		try {
			Class.forName(config.getProperty(base + ".driver"));
			return DriverManager.getConnection(config.getProperty(base + ".url"),
					config.getProperty(base + ".user"), config.getProperty(base + ".password"));
		} catch (Exception e) {
			throw new DBConnException("Não foi possível conectar à base " + base + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Pesquisa as transações da TB_TRANSACAO_DIA com status DP.
	 */
	public void searchTrxDP(Connection conn) throws SQLException {
		// NUM_TEL8 joins prefix and suffix, so '3333' and '4444' give '33334444'. DAT_LOCAL and
		// HOR_LOCAL split DAT_TRA, so 2004-06-01 10:05 gives '20040601' and '100500'. The oldest
		// row comes first.
		rs = conn.createStatement().executeQuery("SELECT D.*, NUM_PRE_TEL || NUM_TEL4 AS NUM_TEL8,"
				+ " TO_CHAR(DAT_TRA, 'YYYYMMDD') AS DAT_LOCAL, TO_CHAR(DAT_TRA, 'HH24MISS') AS HOR_LOCAL,"
				+ " VAL_TRANSACAO AS VAL_TRA FROM TB_TRANSACAO_DIA D WHERE IDT_STATUS = 'DP' ORDER BY DAT_TRA");
	}

	/**
	 * Returns false once the rows of the last search are exhausted.
	 */
	public boolean next() throws SQLException {
		return rs.next();
	}

	/**
	 * The getters read the current row by column label, so the derived aliases such as NUM_TEL8
	 * and VAL_TRA work as well.
	 */
	public long getLong(String coluna) throws SQLException {
		return rs.getLong(coluna);
	}

	public String getString(String coluna) throws SQLException {
		return rs.getString(coluna);
	}

	public float getFloat(String coluna) throws SQLException {
		return rs.getFloat(coluna);
	}

	public Timestamp getTimestamp(String coluna) throws SQLException {
		return rs.getTimestamp(coluna);
	}

	public void beginTrx(Connection conn) throws SQLException {
		conn.setAutoCommit(false);
	}

	public void commitTrx(Connection conn) throws SQLException {
		conn.commit();
	}

	/**
	 * Desfaz a transação; nunca lança exceção (conexão nula ou já fechada).
	 */
	public void rollBackTrx(Connection conn) {
		// Skips a closed connection and swallows any SQLException. It can therefore run inside a
		// catch block without replacing the exception already being handled.
		try {
			if (conn != null && !conn.isClosed())
				conn.rollback();
		} catch (SQLException e) {
			// nada a desfazer
		}
	}

	/**
	 * Fecha a conexão; nunca lança exceção (conexão nula ou já fechada).
	 */
	public void close(Connection conn) {
		// This is null-safe and swallows a SQLException, so it can run in a finally block after a
		// failed open.
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			// conexão já inutilizada
		}
	}

	public void updateStatusToPN(Connection conn, long codIdConcess, long codIdEmp,
			Timestamp datTra, long numIdTranCon) throws SQLException {
		executa(conn, "UPDATE TB_TRANSACAO_DIA SET IDT_STATUS = 'PN'" + CHAVE,
				codIdConcess, codIdEmp, datTra, numIdTranCon);
	}

	/**
	 * The two error values take placeholders 1 and 2, and the key takes 3 to 6.
	 */
	public void updateStatusToDP(Connection conn, long codIdConcess, long codIdEmp,
			Timestamp datTra, long numIdTranCon, String codErro, String desErro) throws SQLException {
		executa(conn, "UPDATE TB_TRANSACAO_DIA SET IDT_STATUS = 'DP', COD_ERRO = ?, DES_ERRO = ?" + CHAVE,
				codErro, desErro, codIdConcess, codIdEmp, datTra, numIdTranCon);
	}

	public void insertTProcessada(Connection conn, long codIdConcess, long codIdEmp,
			Timestamp datTra, long numIdTranCon, String codAreTel, String numPreTel,
			String numTel4, String numDigTel, float valTransacao, String status,
			String codErro, String desErro, Timestamp datIniProc, String nomEstProc,
			String nomOper) throws SQLException {
		// The 15 values bind in the order of the column list. Reordering one side without the
		// other shifts every later value into the wrong column.
		executa(conn, "INSERT INTO TB_TRANSACAO_PROCESSADA (COD_ID_CONCESS, COD_ID_EMP, DAT_TRA,"
				+ " NUM_ID_TRAN_CON, COD_ARE_TEL, NUM_PRE_TEL, NUM_TEL4, NUM_DIG_TEL, VAL_TRANSACAO,"
				+ " IDT_STATUS, COD_ERRO, DES_ERRO, DAT_INI_PROC, NOM_EST_PROC, NOM_OPER)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				codIdConcess, codIdEmp, datTra, numIdTranCon, codAreTel, numPreTel, numTel4,
				numDigTel, valTransacao, status, codErro, desErro, datIniProc, nomEstProc, nomOper);
	}

	public void deleteTDia(Connection conn, long codIdConcess, long codIdEmp,
			Timestamp datTra, long numIdTranCon) throws SQLException {
		// Run in the same transaction as insertTProcessada, this moves a row from the day table to
		// the processed table as one unit.
		executa(conn, "DELETE FROM TB_TRANSACAO_DIA" + CHAVE, codIdConcess, codIdEmp, datTra, numIdTranCon);
	}

	/**
	 * Insere a recarga recusada na TB_TRANSACAO_REJEITADA da base IAB da conexão.
	 */
	public int insertTrxToIabTbRejeitada(Connection conn, String status, short codErro,
			Timestamp datTra, String numPreTel, String numTel4, String numDigTel,
			float valTra) throws SQLException {
		// Returns the row count from executa, which is 1 for this single-row insert.
		return executa(conn, "INSERT INTO TB_TRANSACAO_REJEITADA (IDT_STATUS, COD_ERRO, DAT_TRA,"
				+ " NUM_PRE_TEL, NUM_TEL4, NUM_DIG_TEL, VAL_TRA) VALUES (?, ?, ?, ?, ?, ?, ?)",
				status, codErro, datTra, numPreTel, numTel4, numDigTel, valTra);
	}

	private int executa(Connection conn, String sql, Object... valores) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		try {
			// Placeholders are numbered from 1. setObject picks the JDBC type from the Java type
			// of each value: Long, Timestamp, Float, Short or String.
			for (int i = 0; i < valores.length; i++)
				stmt.setObject(i + 1, valores[i]);
			return stmt.executeUpdate();
		} finally {
			// The statement is closed even when binding or execution throws.
			stmt.close();
		}
	}
}
