/*
 * Polls the credit database for pending recharge rows and sends each one through a bridge client,
 * recording the outcome in the credit database and in two IAB databases. run loops forever,
 * calling execute and then sleeping for a configured number of seconds. execute walks the cursor
 * held by the shared TransferDBWrapper, and each row is processed inside its own credit-database
 * transaction. The configuration registries, the logger and the event viewer are static and shared
 * by every instance. The constructor must run before execute, because it is what assigns the
 * logger.
 */
package net.tallatia.transfer;

import java.sql.Connection;
import java.sql.Timestamp;

import net.tallatia.commbridge.GppConnBridgeClient;
import net.tallatia.database.DBConnException;
import net.tallatia.database.TransferDBWrapper;
import net.tallatia.log.LogEventViewer;
import net.tallatia.log.Logging;
import net.tallatia.util.Registry;
import net.tallatia.util.Strings;

import org.apache.log4j.Category;

public class TrxSender implements Runnable {
	/*
	 * Declaração de constantes.
	 */
	private final short ERRO_IAB_RECARGA_NAO_EFETUADA_BRT = 13;

	/*
	 * -- Declaração de variáveis 
	 */
	private static Registry configDb = null;
	/**
	 * Error-message registry that getDescErrorGtw uses to turn numeric return codes into
	 * descriptions.
	 */
	private static Registry configErro = null;
	/**
	 * Holds the TIPO_TRX, TIPO_CREDITO, SIS_ORIGEM, OPERADOR, VALIDA_TELEFONE and TRXSENDER_SLEEP
	 * values, read on every pass.
	 */
	private static Registry config = null;

	/**
	 * Static, but assigned in the constructor, so it is null until the first TrxSender is built.
	 */
	private static Category log;

	/**
	 * Wraps both the query cursor and the statements; execute and moveTbTrxDiaParaTbTrxProc read
	 * the current row through it.
	 */
	private TransferDBWrapper trxDbWrapper = null;
	private static LogEventViewer oLogEv;

	static {
		// If any registry fails to load, the error is only printed and the remaining fields stay
		// null, so later getProperty calls fail inside execute or run.
		try {
			configDb = new Registry("db");
			config = new Registry("transfer");
			configErro = new Registry("msgErro");
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("ERRO na inicialização:" + e.getMessage());
		}
	}

	/**
	 * Construtor padrão da classe.
	 */
	public TrxSender() {
		// Each new instance reassigns the shared logger and event viewer.
		log = Logging.getLogging("logtrxsender", "logTrxSender.properties");
		trxDbWrapper = new TransferDBWrapper();
		oLogEv = LogEventViewer.getInstance("IAB_Transfer");
	}

	/**
	 * Processes every row returned by searchTrxDP in one pass. A failure on one row rolls back
	 * that row's work and moves on to the next row; a failure outside the loop ends the pass.
	 */
	private void execute() {
		Connection connTallatia = null; // Conexao para tallatia
		Connection connIab1 = null; // Conexao para tb_transacao do IAB 1
		Connection connIab2 = null; // Conexao para tb_transacao do IAB 2
		GppConnBridgeClient gppConnBridge = null; // Instanciacao do bridge

		// Variaveis TB_TRANSACAO_DIA
		long numCodIdConcess = -1L;
		long numCodIdEmp = -1L;
		Timestamp dateDatTra = null;
		String dateDatTraFormat = ""; // DATA+HORA
		String strDtTransmissao = ""; // Data e Hora
		long numIdTranCon = -1L;
		String rechargeId = ""; // CODIGO DA RECARGA = CONCESS + NUM_ID_TRAN_CON
		String strCodArea = ""; // Codigo de Area
		String strNumTelefone = ""; // Numero Sem DDD
		String strCodAreaNuTelefone = ""; // Codigo do Pais + Telefone
		String strNumIdTranFin = ""; // Numero Bilhete do Banco
		float numVlLancamento = 0; // Valor da Recarga
		String strDataContabil = ""; // 4 zeros
		String tipoCredito = ""; // Tipo recarga
		String strCodLoja = ""; // Codigo do Banco
		String strTipoTrx = ""; // "00" + TIPO_TRX
		String strTerminal = ""; // Num Terminal Transferencia
		String strTipoTerminal = ""; // Tipo de Terminal 
		String strSistemaOrigem = ""; // Codigo do sistema de origem
		String strOperador = "";
		long numCodMidia = -1L;

		// Variaveis que guardam retornos de metodos 
		short retConnBridge = 100;
		short retValidaTel = 100;
		int retIab1 = 0;
		int retIab2 = 0;
		String erroDesc = "";

		try {
			// Prefixes the configured TIPO_TRX with "00"; for example, a value of "12" becomes
			// "0012".
			strTipoTrx = "00" + config.getProperty("TIPO_TRX");
			tipoCredito = config.getProperty("TIPO_CREDITO");
			strSistemaOrigem = config.getProperty("SIS_ORIGEM");
			strOperador = config.getProperty("OPERADOR");

			// The credit connection serves the whole pass, and the finally block closes it.
			connTallatia = trxDbWrapper.createConnection(configDb, "credito");
			// Fills the wrapper's cursor, which the loop below advances with next() and reads with
			// the getters.
			trxDbWrapper.searchTrxDP(connTallatia);

			gppConnBridge = GppConnBridgeClient.getInstance();

			while (trxDbWrapper.next()) {
				try {
					numCodIdConcess = trxDbWrapper.getLong("COD_ID_CONCESS");
					numCodIdEmp = trxDbWrapper.getLong("COD_ID_EMP");
					dateDatTra = trxDbWrapper.getTimestamp("DAT_TRA");

					// dateDatTraFormat and strDtTransmissao get the same value: DAT_LOCAL followed
					// directly by HOR_LOCAL, with no separator.
					dateDatTraFormat = trxDbWrapper.getString("DAT_LOCAL")
							+ trxDbWrapper.getString("HOR_LOCAL");
					strDtTransmissao = trxDbWrapper.getString("DAT_LOCAL")
							+ trxDbWrapper.getString("HOR_LOCAL");

					numIdTranCon = trxDbWrapper.getLong("NUM_ID_TRAN_CON");

					numVlLancamento = trxDbWrapper.getFloat("VAL_TRANSACAO");
					strNumIdTranFin = trxDbWrapper
							.getString("NUM_ID_TRAN_FIN");

					strCodArea = Strings.removeZero(trxDbWrapper
							.getString("COD_ARE_TEL"));
					strNumTelefone = Strings.removeZero(trxDbWrapper
							.getString("NUM_TEL8"));
					// The phone sent to the bridge is "55", then the area code, then the number,
					// each passed through Strings.removeZero first.
					strCodAreaNuTelefone = "55" + strCodArea + strNumTelefone;

					// Plain decimal concatenation with no padding; for example, concession 165 and
					// transaction 4321 give "1654321".
					rechargeId = String.valueOf(numCodIdConcess)
							+ String.valueOf(numIdTranCon);

					strDataContabil = "0000";
					numCodMidia = trxDbWrapper.getLong("COD_ID_MIDIA");

					// Builds a two-character media code: 0 becomes two spaces, 7 becomes "07", and
					// 12 stays "12". Values of three or more digits pass through unchanged.
					if (numCodMidia == 0) {
						strTipoTerminal = "  ";
					} else if (String.valueOf(numCodMidia).length() == 1) {
						strTipoTerminal = "0" + String.valueOf(numCodMidia);
					} else {
						strTipoTerminal = String.valueOf(numCodMidia);
					}

					log.info("\r\n\r\n" + "[" + this.getClass().getName()
							+ ".execute()]" + " - " + "Processando nova Transacao");
					log.info("TELEFONE        [" + strCodAreaNuTelefone + "]");
					log.info("*COD CNCSS      [" + numCodIdConcess + "]");
					log.info("*COD EMPRESA    [" + numCodIdEmp + "]");
					log.info("*DATA TRX       [" + dateDatTra + "]");
					log.info("*NUM_ID_TRAN_CON[" + numIdTranCon + "]");
					log.info("ID DA RECARGA   [" + rechargeId + "]");
					log.info("*TIPO TRX       [" + strTipoTrx + "]");
					log.info("COD AREA        [" + strCodArea + "]");
					log.info("NSU_BANCO       [" + strNumIdTranFin + "]");
					log.info("VL LANCAMENTO   ["
							+ String.valueOf(numVlLancamento) + "]");
					log.info("MIDIA           [" + strTipoTerminal + "]");

					log.info("[" + this.getClass().getName() + ".execute()]"
							+ " - " + "Atualizando status GTW para PENDENTE");
					// Opens the credit transaction that the pending update, the move and the final
					// commit or rollback all share. A rollback therefore also undoes the pending
					// mark.
					trxDbWrapper.beginTrx(connTallatia);
					trxDbWrapper.updateStatusToPN(connTallatia, numCodIdConcess,
							numCodIdEmp, dateDatTra, numIdTranCon);
					log.info("[" + this.getClass().getName() + ".execute()]"
							+ " - " + "Status atualizado");

					/** Verifica se a validação de telefone está habilitada */
					if (!config.getProperty("VALIDA_TELEFONE")
							.equalsIgnoreCase("OFF")) {
						log.info("[" + this.getClass().getName()
								+ ".execute()]" + " - "
								+ "Validando Tel [" + strCodAreaNuTelefone
								+ "]");

						String tipoTransacao = null;
						// Only concession 165 uses the first code; every other concession gets the
						// second.
						if (numCodIdConcess == 165) {
							tipoTransacao = "00237";// Recargas realizadas 'EF'
						} else {
							tipoTransacao = "11237";// Recargas realizadas 'CC'
						}

						// A result of 0 lets the send go ahead; any other value is treated as a
						// rejection and looked up in the error registry.
						retValidaTel = gppConnBridge.validaTelefone(strCodAreaNuTelefone,
								numVlLancamento, tipoTransacao);

						log.info("[" + this.getClass().getName()
								+ ".execute()]" + " - " + "Ret Validacao ["
								+ strCodAreaNuTelefone + "] :"
								+ retValidaTel);

						// Both IAB connections are opened whatever the validation result, because
						// both branches below write rejections to them.
						connIab1 = trxDbWrapper.createConnection(configDb, "iab1");
						trxDbWrapper.beginTrx(connIab1);

						try {
							// A failure on IAB II is only logged, which lets the row carry on
							// without the second database.
							connIab2 = trxDbWrapper.createConnection(configDb, "iab2");
							trxDbWrapper.beginTrx(connIab2);
						} catch (Throwable th1) {
							oLogEv.logaMsg("Problemas com conexão na Base de dados IAB II");
						}

						if (retValidaTel == 0) {
							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Enviando Trx para GPP ...");
							// strCodLoja and strTerminal are never assigned, so they are always
							// sent as empty strings. This call sits outside any database
							// transaction, so a later rollback does not undo a send that has
							// already gone out.
							retConnBridge = gppConnBridge.enviaTrx(strCodAreaNuTelefone,
									strTipoTrx, rechargeId, strNumIdTranFin,
									strCodLoja, tipoCredito, numVlLancamento,
									dateDatTraFormat, strDtTransmissao,
									strDataContabil, strTerminal, strTipoTerminal,
									strSistemaOrigem, strOperador);

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Retorno do Envio ao GPP ["
									+ retConnBridge + "]");

							if (retConnBridge == 0) {
								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Envio ao GPP realizado com sucesso.");
								// Success moves the row with status EF and no error code or text.
								moveTbTrxDiaParaTbTrxProc(connTallatia,
										trxDbWrapper, "EF", "", "");
							} else {
								// Looks up the description for the bridge's return code; an
								// unknown code falls back to entry "100".
								erroDesc = getDescErrorGtw(retConnBridge);

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Problemas durante envio de recargas ao GPP."
										+ " ERRO " + "[" + retConnBridge + " : " + erroDesc + "]");

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Movendo dados para TB_TRANSACAO_PROCESSADA");
								// A failed send is recorded as PR, together with the return code
								// and its description.
								moveTbTrxDiaParaTbTrxProc(connTallatia,
										trxDbWrapper, "PR",
										String.valueOf(retConnBridge), erroDesc);

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Inserindo Trx no IAB I TB_REJEITADA");

								// These values are read from the cursor's current row, which is
								// still readable here even though moveTbTrxDiaParaTbTrxProc has
								// already deleted the row from the day table.
								retIab1 = trxDbWrapper.insertTrxToIabTbRejeitada(connIab1,
										"P", ERRO_IAB_RECARGA_NAO_EFETUADA_BRT,
										trxDbWrapper.getTimestamp("dat_tra"),
										trxDbWrapper.getString("num_pre_tel"),
										trxDbWrapper.getString("num_tel4"),
										trxDbWrapper.getString("num_dig_tel"),
										trxDbWrapper.getFloat("val_tra"));

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Numero de Trx inserida : ["
										+ retIab1 + "]");

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Inserindo Trx no IAB II TB_REJEITADA");

								try {
									// Written only when the IAB II connection opened. Any failure
									// here is only logged and does not roll back the row.
									if (connIab2 != null) {
										retIab2 = trxDbWrapper
												.insertTrxToIabTbRejeitada(
														connIab2,
														"P",
														ERRO_IAB_RECARGA_NAO_EFETUADA_BRT,
														trxDbWrapper.getTimestamp("dat_tra"),
														trxDbWrapper.getString("num_pre_tel"),
														trxDbWrapper.getString("num_tel4"),
														trxDbWrapper.getString("num_dig_tel"),
														trxDbWrapper.getFloat("val_tra"));
									}
								} catch (Throwable th2) {
									log.error("Não foi possivel inserir recarga em TB_TRANSACAO_REJEITADA !");
									oLogEv.logaMsg("Não foi possivel inserir recarga em TB_TRANSACAO_REJEITADA !");
								}

								log.info("[" + this.getClass().getName()
										+ ".execute()]" + " - "
										+ "Numero de Trx inserida : ["
										+ retIab2 + "]");

							}

						} else {
							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Telefone NAO Validado ["
									+ strCodAreaNuTelefone + "] ");

							// In this branch the validation code, not a send code, is stored as
							// the error and described.
							erroDesc = getDescErrorGtw(retValidaTel);

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - " + "ERRO ["
									+ String.valueOf(retValidaTel) + " : " + erroDesc + "]");

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Movendo dados para TB_TRANSACAO_PROCESSADA");
							moveTbTrxDiaParaTbTrxProc(connTallatia,
									trxDbWrapper, "PR",
									String.valueOf(retValidaTel), erroDesc);

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Inserindo Trx no IAB TB_REJEITADA IAB I");
							// Same rejection inserts as in the failed-send branch, with the same
							// constant error code.
							retIab1 = trxDbWrapper.insertTrxToIabTbRejeitada(connIab1,
									"P", ERRO_IAB_RECARGA_NAO_EFETUADA_BRT,
									trxDbWrapper.getTimestamp("dat_tra"),
									trxDbWrapper.getString("num_pre_tel"),
									trxDbWrapper.getString("num_tel4"),
									trxDbWrapper.getString("num_dig_tel"),
									trxDbWrapper.getFloat("val_tra"));

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Numero de Trx inserida IAB I: [" + retIab1
									+ "]");

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Inserindo Trx no IAB TB_REJEITADA IAB II");

							try {
								if (connIab2 != null) {
									retIab2 = trxDbWrapper
											.insertTrxToIabTbRejeitada(
													connIab2,
													"P",
													ERRO_IAB_RECARGA_NAO_EFETUADA_BRT,
													trxDbWrapper
															.getTimestamp("dat_tra"),
													trxDbWrapper
															.getString("num_pre_tel"),
													trxDbWrapper
															.getString("num_tel4"),
													trxDbWrapper
															.getString("num_dig_tel"),
													trxDbWrapper
															.getFloat("val_tra"));
								}
							} catch (Throwable th2) {
								log.error("Não foi possivel inserir recarga em TB_TRANSACAO_REJEITADA !");
								oLogEv.logaMsg("Não foi possivel inserir recarga em TB_TRANSACAO_REJEITADA !");
							}

							log.info("[" + this.getClass().getName()
									+ ".execute()]" + " - "
									+ "Numero de Trx inserida IAB II: ["
									+ retIab2 + "]");

						}
						// The IAB databases are committed before the credit commit below. If that
						// later commit fails, the rejections are already stored.
						trxDbWrapper.commitTrx(connIab1);
						trxDbWrapper.close(connIab1);

						try {
							if (connIab2 != null) {
								trxDbWrapper.commitTrx(connIab2);
								trxDbWrapper.close(connIab2);
							}
						} catch (Throwable th3) {
							oLogEv.logaMsg("Não foi possível executar o commit na Base IAB-2.");
						}
					} else {
						log.info("[" + this.getClass().getName()
								+ ".execute()]" + " - "
								+ "Validação de Telefone NAO Habilitada");
						// With validation off, nothing is sent; the row is only updated through
						// updateStatusToDP with an empty error code and text, and it stays in the
						// day table.
						trxDbWrapper.updateStatusToDP(connTallatia, trxDbWrapper
								.getLong("cod_id_concess"),
								trxDbWrapper.getLong("cod_id_emp"),
								trxDbWrapper.getTimestamp("dat_tra"),
								trxDbWrapper.getLong("num_id_tran_con"), "",
								"");
					}
					// Ends the per-row unit, covering the pending mark, the move or the reset.
					trxDbWrapper.commitTrx(connTallatia);
				} catch (DBConnException dbConnEx) {
					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "Erro Credito:", dbConnEx);
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "Erro Credito:" + dbConnEx.toString());

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack Credito");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack Credito");
					// The database failure path undoes the credit transaction for this row, then
					// rolls back and closes the IAB connections.
					trxDbWrapper.rollBackTrx(connTallatia);

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB I");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB I");
					trxDbWrapper.rollBackTrx(connIab1);
					trxDbWrapper.close(connIab1);

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB II");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB II");
					try {
						if (connIab2 != null) {
							trxDbWrapper.rollBackTrx(connIab2);
							trxDbWrapper.close(connIab2);
						}
					} catch (Throwable th) {
						oLogEv.logaMsg("Problema para dar Rollback na Base IAB II.");
					}
				} catch (Throwable t) {
					// Any other failure, including the Exception rethrown by
					// moveTbTrxDiaParaTbTrxProc, gets the same rollback sequence as the database
					// failure above.
					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "Erro Generico:", t);
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "Erro Generico:" + t.toString());

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack Credito");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack Credito");
					trxDbWrapper.rollBackTrx(connTallatia);

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB I");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB I");
					trxDbWrapper.rollBackTrx(connIab1);
					trxDbWrapper.close(connIab1);

					log.error("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB II");
					oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]"
							+ " " + "RollBack IAB II");
					try {
						if (connIab2 != null) {
							trxDbWrapper.rollBackTrx(connIab2);
							trxDbWrapper.close(connIab2);
						}
					} catch (Throwable th) {
						oLogEv.logaMsg("Problemas para dar rollback na Base IAB II");
					}
				}
			}

			// Logged once the cursor is exhausted, whether or not any rows were processed.
			log.info("["
					+ this.getClass().getName()
					+ ".execute()]"
					+ " - "
					+ "Não há registros para processar...");

		} catch (Throwable t) {
			// Reached only by failures outside the per-row catches, such as the opening setup. The
			// IAB connections are closed here, and the credit connection is closed in finally.
			log.error("[" + this.getClass().getName() + ".execute()]" + " "
					+ "Erro Generico:", t);
			oLogEv.logaMsg("[" + this.getClass().getName() + ".execute()]" + " "
					+ "Erro Generico:" + t.toString());
			trxDbWrapper.close(connIab1);
			try {
				if (connIab2 != null) {
					trxDbWrapper.close(connIab2);
				}
			} catch (Throwable th) {

			}

		} finally {
			// Runs on every exit from the pass, so the credit connection is closed even after an
			// error.
			trxDbWrapper.close(connTallatia);
		}
	}

	/**
	 * Move o registro corrente da TB_TRANSACAO_DIA para a
	 * TB_TRANSACAO_PROCESSADA.
	 */
	private void moveTbTrxDiaParaTbTrxProc(Connection connTallatia,
			TransferDBWrapper trxDbWrapper, String status, String erroId,
			String erroDesc) throws Exception {
		// Both statements use connTallatia inside the unit that execute began, so a failure here
		// reaches execute's rollback.
		try {
			// The insert runs first, so the delete happens only after the copy into the processed
			// table succeeds. Status, erroId and erroDesc come from the caller, and every other
			// value comes from the current row.
			trxDbWrapper.insertTProcessada(connTallatia, trxDbWrapper
					.getLong("cod_id_concess"), trxDbWrapper
					.getLong("cod_id_emp"), trxDbWrapper
					.getTimestamp("dat_tra"), trxDbWrapper
					.getLong("num_id_tran_con"), trxDbWrapper
					.getString("cod_are_tel"), trxDbWrapper
					.getString("num_pre_tel"),
					trxDbWrapper.getString("num_tel4"), trxDbWrapper
							.getString("num_dig_tel"),
					trxDbWrapper.getFloat("val_transacao"), status, erroId,
					erroDesc, trxDbWrapper.getTimestamp("dat_ini_proc"),
					trxDbWrapper.getString("nom_est_proc"), trxDbWrapper
							.getString("nom_oper"));

			// Deletes by the key made of concession, company, transaction date and
			// NUM_ID_TRAN_CON.
			trxDbWrapper.deleteTDia(connTallatia, trxDbWrapper
					.getLong("cod_id_concess"), trxDbWrapper
					.getLong("cod_id_emp"), trxDbWrapper
					.getTimestamp("dat_tra"), trxDbWrapper
					.getLong("num_id_tran_con"));

		} catch (Throwable t) {
			log.error("[" + this.getClass().getName()
					+ ".moveTbTrxDiaParaTbTrxProc()] :", t);
			oLogEv.logaMsg("[" + this.getClass().getName()
					+ ".moveTbTrxDiaParaTbTrxProc()] :" + t.toString());

			// The original cause is only logged; the caller gets a generic Exception with a fixed
			// message.
			throw new Exception(
					"Erro no processo de transferencia de dados da TB_TRANSACAO_DIA para TB_TRANSACAO_PROCESSADA ");
		}
	}

	/**
	 * Retorna a descrição do error obtido.
	 */
	private String getDescErrorGtw(short codErro) {
		// Returns null if the registry lookup itself throws.
		String ret = null;

		try {
			try {
				// The key is the decimal form of the code; for example, -5 looks up "-5".
				ret = configErro.getProperty(String.valueOf(codErro));
				// A missing entry falls back to the text stored under "100".
				if (ret == null)
					ret = configErro.getProperty("100");
			} catch (Throwable t) {
				log.error("[" + this.getClass().getName()
						+ ".getCodErrorGtw()] Erro:", t);
				oLogEv.logaMsg("[" + this.getClass().getName()
						+ ".getCodErrorGtw()] Erro:" + t.toString());
			}

		} catch (Throwable t) {

		}
		return ret;
	}

	/**
	 * Prints a startup banner, then runs passes forever on a second TrxSender instance. Any
	 * Throwable, including an interrupt during sleep, leaves the loop, gets logged and ends the
	 * thread.
	 */
	public void run() {
		TrxSender trxSender = null;
		try {
			// logo do produto
			System.out
					.println("\r\n******************************************************");
			System.out
					.println("* Starting TrxSender.  Please wait...                *");
			System.out
					.println("*====================================================*");
			System.out
					.println("* Copyright (c) 2004 Acme Telecom.                   *");
			System.out
					.println("* All Rights Reserved.                               *");
			System.out
					.println("******************************************************");
			System.out.println();

			System.out
					.println("TrxSender started. Waiting for events ...             ");
			System.out.println();

			log.info("[" + this.getClass().getName() + ".run()]"
					+ " - "
					+ "TrxSender started. Waiting for events ... ");

			// The loop below calls execute on this new instance, not on the one that was started.
			trxSender = new TrxSender();
			while (true) {

				// After each pass, the thread sleeps for TRXSENDER_SLEEP seconds; for example,
				// "30" gives 30000 ms. The property is parsed again on every cycle, and a
				// non-numeric value ends the loop.
				trxSender.execute();

				// intervalo
				Thread.sleep(Integer.parseInt(config
						.getProperty("TRXSENDER_SLEEP")) * 1000);
			}

		} catch (Throwable t) {
			// Reached only when the loop is left, because nothing restarts it.
			log.error("[net.tallatia.tef.sender.main()] Erro:", t);
			oLogEv.logaMsg("[net.tallatia.tef.sender.main()] Erro:" + t.toString());
		}
	}
}
