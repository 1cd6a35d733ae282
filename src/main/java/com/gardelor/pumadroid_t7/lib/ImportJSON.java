/*
 * Imports a JSON snapshot into the local SQLite database. Save parses the top-level object and
 * requires a non-empty GuncellemeZamani. It then passes each optional array section to its own
 * handler in a fixed order: deletions, parameters, routes, expenses, stock and its sub-records,
 * depots, accounts and their sub-records, and prices. Each handler turns any exception into false,
 * and Save stops at the first false with a Turkish message. Only when every present section
 * succeeds does KayitGuncelle refresh the copied codes and names, and the update time is then
 * stored as a parameter.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportJSON {

	/**
	 * Returns an empty string on success, otherwise the message for the first section that failed.
	 * This method opens no transaction, so sections written before a failure are not rolled back
	 * here. Errors from parsing the document or reading GuncellemeZamani are outside any try block
	 * and propagate as exceptions instead of becoming a message.
	 */
	public static String Save(SQLiteDatabase db, final String json)
			throws Throwable {
		if (db == null || json.isEmpty())
			return "Tanımsız parametre";
		{
			JSONObject jObj = new JSONObject(json);
			// getString throws when the key is absent, so a payload without GuncellemeZamani fails
			// with an exception rather than with the message below.
			String guncellemeZamani = jObj.getString("GuncellemeZamani");
			if (guncellemeZamani.isEmpty())
				return "Güncelleme zamanı hatası";
			
			// Deletions run before every insert. Rows sent again later in the same payload are
			// therefore written after the cleanup, not removed by it.
			if (jObj.has("KayitSil") && !KayitSil(db, jObj.getJSONArray("KayitSil")))
				return "Kayıt temizleme hatası";

			if (jObj.has("Parametre") && !Parametre(db, jObj.getJSONArray("Parametre")))
				return "Parametre kayıt hatası";

			if (jObj.has("Guzergah") && !Guzergah(db, jObj.getJSONArray("Guzergah")))
				return "Güzergah kayıt hatası";

			if (jObj.has("Masraf") && !Masraf(db, jObj.getJSONArray("Masraf")))
				return "Masraf kayıt hatası";

			// Stok must precede StokBirim, StokKriter and StokDurum, which find their stock by
			// code and skip it when its ID is 0. New stocks in this payload must already be saved
			// for their sub-records to be kept.
			if (jObj.has("Stok") && !Stok(db, jObj.getJSONArray("Stok")))
				return "Stok kayıt hatası";

			if (jObj.has("StokBirim") && !StokBirim(db, jObj.getJSONArray("StokBirim")))
				return "Stok birim kayıt hatası";

			if (jObj.has("StokKriter") && !StokKriter(db, jObj.getJSONArray("StokKriter")))
				return "Stok kriter kayıt hatası";

			if (jObj.has("StokDurum") && !StokDurum(db, jObj.getJSONArray("StokDurum")))
				return "Stok durum kayıt hatası";

			if (jObj.has("Depo") && !Depo(db, jObj.getJSONArray("Depo")))
				return "Depo kayıt hatası";

			// Cari likewise precedes CariStokTanim, CariKonum, CariDurum and Fiyat, which all
			// resolve the account by code and skip unknown ones.
			if (jObj.has("Cari") && !Cari(db, jObj.getJSONArray("Cari")))
				return "Cari kayıt hatası";

			if (jObj.has("CariStokTanim") && !CariStokTanim(db, jObj.getJSONArray("CariStokTanim")))
				return "Cari stok tanim kayıt hatası";

			if (jObj.has("CariKonum") && !CariKonum(db, jObj.getJSONArray("CariKonum")))
				return "Cari konum kayıt hatası";

			if (jObj.has("CariDurum") && !CariDurum(db, jObj.getJSONArray("CariDurum")))
				return "Cari durum kayıt hatası";

			if (jObj.has("Fiyat") && !Fiyat(db, jObj.getJSONArray("Fiyat")))
				return "Fiyat kayıt hatası";
			
			// This runs only after every section succeeded, so the copied codes and names reflect
			// the final imported rows.
			KayitGuncelle(db);
				
			// The timestamp is saved last, so it is recorded only for an import in which every
			// present section succeeded.
			Parametre p = new Parametre(db, "pda.guncelleme_zamani");
			p.setBaslik("Güncelleme Zamanı");
			p.setDeger(guncellemeZamani);
			p.Save(db);
		}
		return "";
	}
	
	// Copies current codes and names into the tables that reference them
	private static void KayitGuncelle(SQLiteDatabase db) {
		// Each list is read after all imports, and one update per item pushes its current code and
		// name into the referencing tables. The ID is concatenated as a numeric literal, while the
		// text values are bound parameters.
		GuzergahList gl = new GuzergahList(db, "", "");
		for (Guzergah g : gl.getList()) {
			db.execSQL("update Islem set GuzergahKod=?, GuzergahIsim=? where GuzergahID=" + g.getID(), new Object[] { g.getKod(), g.getIsim() });
		}
		
		CariList cl = new CariList(db, "", "");
		for (Cari c : cl.getList()) {
			db.execSQL("update Guzergah set CariKod=?, CariKisaUnvan=? where CariID=" + c.getID(), new Object[] { c.getKod(), c.getKisaUnvan() });
			db.execSQL("update Fiyat set CariKod=?, CariKisaUnvan=? where CariID=" + c.getID(), new Object[] { c.getKod(), c.getKisaUnvan() });
			db.execSQL("update Islem set CariKod=?, CariKisaUnvan=? where CariID=" + c.getID(), new Object[] { c.getKod(), c.getKisaUnvan() });
		}

		StokList sl = new StokList(db, "", "");
		for (Stok s : sl.getList()) {
			db.execSQL("update StokBirim set StokKod=?, StokIsim=? where StokID=" + s.getID(), new Object[] { s.getKod(), s.getIsim() });
			db.execSQL("update StokKriter set StokKod=?, StokIsim=? where StokID=" + s.getID(), new Object[] { s.getKod(), s.getIsim() });
			db.execSQL("update Fiyat set StokKod=?, StokIsim=? where StokID=" + s.getID(), new Object[] { s.getKod(), s.getIsim() });
			// This update is keyed by the stock's group ID, so stocks in the same group rewrite
			// the same Islem rows. If their group code or name differ, the stock processed last
			// wins.
			db.execSQL("update Islem set StokGurupKod=?, StokGurupIsim=? where StokGurupID=" + s.getGurupID(), new Object[] { s.getGurupKod(), s.getGurupIsim() });
			db.execSQL("update Islem set StokKod=?, StokIsim=? where StokID=" + s.getID(), new Object[] { s.getKod(), s.getIsim() });
		}
		
		DepoList dl = new DepoList(db, "", "");
		for (Depo d : dl.getList()) 
			db.execSQL("update Islem set DepoKod=?, DepoIsim=? where DepoID=" + d.getID(), new Object[] { d.getKod(), d.getIsim() });
					
		MasrafList ml = new MasrafList(db, "", "");
		for (Masraf m : ml.getList()) {
			// Each Masraf ID is matched against both MasrafMerkeziID and MasrafID, so one Masraf
			// row can supply either role in Islem.
			db.execSQL("update Islem set MasrafMerkeziKod=?, MasrafMerkeziIsim=? where MasrafMerkeziID=" + m.getID(), new Object[] { m.getKod(), m.getIsim() });
			db.execSQL("update Islem set MasrafKod=?, MasrafIsim=? where MasrafID=" + m.getID(), new Object[] { m.getKod(), m.getIsim() });
		}
		
	}

	// Brings the stored code of the record with the given ID in line with the incoming one
	private static void KodKontrol(SQLiteDatabase db, String tablo, long id, String kod) {
		// The table name and ID are concatenated into the SQL, so callers pass only fixed table
		// names and a numeric ID.
		String sql = "select Kod from " + tablo + " where ID=" + id;
		Cursor dr = db.rawQuery(sql, null);
		String tmp = "";
		// When no row has this ID, tmp stays empty. Callers always pass a non-empty kod, so the
		// update below runs but matches no row.
		if (dr.moveToNext()) tmp = dr.getString(0);
		dr.close();

		// Callers run this before building the entity from kod. A row whose code changed upstream
		// therefore already carries the new code when the constructor looks it up by code.
		if (!tmp.equals(kod)) {
			sql = "update " + tablo + " set Kod=? where ID=" + id;
			db.execSQL(sql, new Object[] { kod });
		}
	}
	
	/**
	 * Each entry names a table in Tablo and may give a raw WHERE clause in Kosul. With no Kosul
	 * the clause stays empty, which SQLiteDatabase.delete treats as having no WHERE, so every row
	 * of that table is removed.
	 */
	private static boolean KayitSil(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String tablo = jb.getString("Tablo");
				String where = "";
				
				if (jb.has("Kosul"))
					where = jb.getString("Kosul");

				// An empty Tablo skips the entry. A bad table name or clause throws, ends the loop
				// and returns false, and deletions already done stay applied.
				if (!tablo.isEmpty())
					db.delete(tablo, where, null);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Entries are keyed by Kod and those with an empty Kod are skipped. Baslik and Deger are set
	 * only when present, so an absent key leaves the value the constructed object already holds.
	 */
	private static boolean Parametre(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String kod = jb.getString("Kod");

				if (!kod.isEmpty()) {
					Parametre p = new Parametre(db, kod);

					if (jb.has("Baslik"))
						p.setBaslik(jb.getString("Baslik"));

					if (jb.has("Deger"))
						p.setDeger(jb.getString("Deger"));

					p.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * ID, Kod and SiraNo are read with getters that throw when the key is missing, which fails the
	 * whole section. Rows failing the checks are skipped silently; for example, ID 0 or SiraNo -1
	 * saves nothing.
	 */
	private static boolean Guzergah(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				long id = jb.getLong("ID");
				String kod = jb.getString("Kod");
				int siraNo = jb.getInt("SiraNo");

				if (id > 0L && !kod.isEmpty() && siraNo >= 0) {
					KodKontrol(db, "Guzergah", id, kod);
					Guzergah g = new Guzergah(db, kod, siraNo);
					// The upstream ID is forced onto the object after construction, so the local
					// row keeps the same ID as the source.
					g.setID(id);

					if (jb.has("Isim"))
						g.setIsim(jb.getString("Isim"));

					if (jb.has("CariID"))
						g.setCariID(jb.getLong("CariID"));

					if (jb.has("CariKod"))
						g.setCariKod(jb.getString("CariKod"));

					if (jb.has("CariKisaUnvan"))
						g.setCariKisaUnvan(jb.getString("CariKisaUnvan"));

					g.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Follows the same pattern as Guzergah without a sequence number: a positive ID and non-empty
	 * Kod are required, and the code is synchronised before the object is loaded by code.
	 */
	private static boolean Masraf(SQLiteDatabase db, JSONArray oa) {

		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				long id = jb.getLong("ID");
				String kod = jb.getString("Kod");

				if (id > 0L && !kod.isEmpty()) {
					KodKontrol(db, "Masraf", id, kod);
					Masraf m = new Masraf(db, kod);
					m.setID(id);

					if (jb.has("Isim"))
						m.setIsim(jb.getString("Isim"));

					if (jb.has("Merkez"))
						m.setMerkez(jb.getBoolean("Merkez"));

					m.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Optional fields are copied only when present, so a partial record updates just the keys it
	 * carries. The DurumZamani number goes through etc_tools.LongToDate before it is stored.
	 */
	private static boolean Stok(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				long id = jb.getLong("ID");
				String kod = jb.getString("Kod");

				if (id > 0L && !kod.isEmpty()) {
					KodKontrol(db, "Stok", id, kod);
					Stok s = new Stok(db, kod);
					s.setID(id);

					if (jb.has("Tip"))
						s.setTip(jb.getInt("Tip"));

					if (jb.has("Isim"))
						s.setIsim(jb.getString("Isim"));

					if (jb.has("GurupID"))
						s.setGurupID(jb.getLong("GurupID"));

					if (jb.has("GurupKod"))
						s.setGurupKod(jb.getString("GurupKod"));

					if (jb.has("GurupIsim"))
						s.setGurupIsim(jb.getString("GurupIsim"));

					if (jb.has("SiraNo"))
						s.setSiraNo(jb.getInt("SiraNo"));

					if (jb.has("Birim"))
						s.setBirim(jb.getString("Birim"));

					if (jb.has("KDVYuzde"))
						s.setKDVYuzde(jb.getDouble("KDVYuzde"));

					if (jb.has("KDVDahil"))
						s.setKDVDahil(jb.getBoolean("KDVDahil"));

					if (jb.has("StokSevk"))
						s.setStokSevk(jb.getBoolean("StokSevk"));

					if (jb.has("StokSevkIade"))
						s.setStokSevkIade(jb.getBoolean("StokSevkIade"));

					if (jb.has("StokAlis"))
						s.setStokAlis(jb.getBoolean("StokAlis"));

					if (jb.has("StokSatis"))
						s.setStokSatis(jb.getBoolean("StokSatis"));

					if (jb.has("TazeGiris"))
						s.setTazeGiris(jb.getDouble("TazeGiris"));

					if (jb.has("TazeCikis"))
						s.setTazeCikis(jb.getDouble("TazeCikis"));

					if (jb.has("TazeMevcut"))
						s.setTazeMevcut(jb.getDouble("TazeMevcut"));

					if (jb.has("BayatGiris"))
						s.setBayatGiris(jb.getDouble("BayatGiris"));

					if (jb.has("BayatCikis"))
						s.setBayatCikis(jb.getDouble("BayatCikis"));

					if (jb.has("BayatMevcut"))
						s.setBayatMevcut(jb.getDouble("BayatMevcut"));

					if (jb.has("DurumZamani"))
						s.setDurumZamani(etc_tools.LongToDate(jb.getLong("DurumZamani")));

					s.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Resolves the stock by its code and uses the local stock's ID and name rather than values
	 * from the JSON. A unit for an unknown stock code is skipped, not reported as an error.
	 */
	private static boolean StokBirim(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String stok = jb.getString("StokKod");
				String birim = jb.getString("Birim");

				if (!stok.isEmpty() && !birim.isEmpty()) {
					Stok s = new Stok(db, stok);

					if (s.getID() > 0L) {
						// The unit row is identified by stock code plus unit name. Sending the
						// same pair twice updates the values instead of adding another row,
						// provided Save matches on that key.
						StokBirim sb = new StokBirim(db, stok, birim);
						sb.setStokID(s.getID());
						sb.setStokIsim(s.getIsim());

						if (jb.has("Carpan"))
							sb.setCarpan(jb.getDouble("Carpan"));

						if (jb.has("Bolen"))
							sb.setBolen(jb.getDouble("Bolen"));

						if (jb.has("Degisken"))
							sb.setDegisken(jb.getBoolean("Degisken"));

						if (jb.has("Siparis"))
							sb.setSiparis(jb.getBoolean("Siparis"));

						sb.Save(db);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	/**
	 * A criterion is identified by stock code, criterion type, group number and criterion number.
	 * All four are mandatory keys, and negative numbers or empty strings skip the entry.
	 */
	private static boolean StokKriter(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String stok = jb.getString("StokKod");
				String tip = jb.getString("KriterTip");
				int gurupNo = jb.getInt("GurupNo");
				int kriterNo = jb.getInt("KriterNo");

				if (!stok.isEmpty() && !tip.isEmpty() && gurupNo >= 0 && kriterNo >= 0) {
					Stok s = new Stok(db, stok);

					if (s.getID() > 0L) {
						StokKriter sk = new StokKriter(db, stok, tip, gurupNo, kriterNo);
						sk.setStokID(s.getID());
						sk.setStokIsim(s.getIsim());
						
						if (jb.has("Gurup"))
							sk.setGurup(jb.getString("Gurup"));

						if (jb.has("Kriter"))
							sk.setKriter(jb.getString("Kriter"));

						if (jb.has("FiyatYuzde"))
							sk.setFiyatYuzde(jb.getDouble("FiyatYuzde"));

						if (jb.has("FiyatTutar"))
							sk.setFiyatTutar(jb.getDouble("FiyatTutar"));

						sk.Save(db);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Updates only the quantity fields and status time of an existing stock. This lets a payload
	 * refresh stock levels without resending the full stock record, and unknown codes are ignored.
	 */
	private static boolean StokDurum(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String kod = jb.getString("StokKod");

				if (!kod.isEmpty()) {
					Stok s = new Stok(db, kod);

					if (s.getID() > 0L) {
						if (jb.has("TazeGiris"))
							s.setTazeGiris(jb.getDouble("TazeGiris"));

						if (jb.has("TazeCikis"))
							s.setTazeCikis(jb.getDouble("TazeCikis"));

						if (jb.has("TazeMevcut"))
							s.setTazeMevcut(jb.getDouble("TazeMevcut"));

						if (jb.has("BayatGiris"))
							s.setBayatGiris(jb.getDouble("BayatGiris"));

						if (jb.has("BayatCikis"))
							s.setBayatCikis(jb.getDouble("BayatCikis"));

						if (jb.has("BayatMevcut"))
							s.setBayatMevcut(jb.getDouble("BayatMevcut"));

						if (jb.has("DurumZamani"))
							s.setDurumZamani(etc_tools.LongToDate(jb.getLong("DurumZamani")));

						s.Save(db);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same ID and Kod checks and code synchronisation as the other master tables, with
	 * Tip and Isim optional.
	 */
	private static boolean Depo(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				long id = jb.getLong("ID");
				String kod = jb.getString("Kod");

				if (id > 0L && !kod.isEmpty()) {
					KodKontrol(db, "Depo", id, kod);
					Depo d = new Depo(db, kod);
					d.setID(id);

					if (jb.has("Tip"))
						d.setTip(jb.getInt("Tip"));

					if (jb.has("Isim"))
						d.setIsim(jb.getString("Isim"));

					d.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Account import follows the ID and Kod pattern. Every descriptive, limit and balance field is
	 * optional and overwritten only when present in the entry.
	 */
	private static boolean Cari(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				long id = jb.getLong("ID");
				String kod = jb.getString("Kod");

				if (id > 0L && !kod.isEmpty()) {

					KodKontrol(db, "Cari", id, kod);

					Cari c = new Cari(db, kod);
					c.setID(id);

					if (jb.has("Tip"))
						c.setTip(jb.getInt("Tip"));

					if (jb.has("KisaUnvan"))
						c.setKisaUnvan(jb.getString("KisaUnvan"));

					if (jb.has("AltCari"))
						c.setAltCari(jb.getBoolean("AltCari"));

					if (jb.has("ResmiUnvan"))
						c.setResmiUnvan(jb.getString("ResmiUnvan"));

					if (jb.has("VergiDairesi"))
						c.setVergiDairesi(jb.getString("VergiDairesi"));

					if (jb.has("VergiNo"))
						c.setVergiNo(jb.getString("VergiNo"));

					if (jb.has("TCKimlikNo"))
						c.setTCKimlikNo(jb.getString("TCKimlikNo"));

					if (jb.has("Isim"))
						c.setIsim(jb.getString("Isim"));

					if (jb.has("Soyad"))
						c.setSoyad(jb.getString("Soyad"));

					if (jb.has("UlkeKodu"))
						c.setUlkeKodu(jb.getString("UlkeKodu"));

					if (jb.has("PostaKodu"))
						c.setPostaKodu(jb.getString("PostaKodu"));

					if (jb.has("Il"))
						c.setIl(jb.getString("Il"));

					if (jb.has("Ilce"))
						c.setIlce(jb.getString("Ilce"));

					if (jb.has("Adres"))
						c.setAdres(jb.getString("Adres"));

					if (jb.has("Telefon"))
						c.setTelefon(jb.getString("Telefon"));

					if (jb.has("Faks"))
						c.setFaks(jb.getString("Faks"));

					if (jb.has("GSM"))
						c.setGSM(jb.getString("GSM"));

					if (jb.has("EPosta"))
						c.setEposta(jb.getString("EPosta"));

					if (jb.has("KDVSekli"))
						c.setKDVSekli(jb.getInt("KDVSekli"));

					if (jb.has("VadeGun"))
						c.setVadeGun(jb.getInt("VadeGun"));

					if (jb.has("KrediLimiti"))
						c.setKrediLimiti(jb.getDouble("KrediLimiti"));

					if (jb.has("RiskLimiti"))
						c.setRiskLimiti(jb.getDouble("RiskLimiti"));

					if (jb.has("ToplamBorc"))
						c.setToplamBorc(jb.getDouble("ToplamBorc"));

					if (jb.has("ToplamAlacak"))
						c.setToplamAlacak(jb.getDouble("ToplamAlacak"));

					if (jb.has("Bakiye"))
						c.setBakiye(jb.getDouble("Bakiye"));

					if (jb.has("RiskBorc"))
						c.setRiskBorc(jb.getDouble("RiskBorc"));

					if (jb.has("RiskAlacak"))
						c.setRiskAlacak(jb.getDouble("RiskAlacak"));

					if (jb.has("RiskBakiye"))
						c.setRiskBakiye(jb.getDouble("RiskBakiye"));

					if (jb.has("DurumZamani"))
						c.setDurumZamani(etc_tools.LongToDate(jb.getLong("DurumZamani")));

					if (jb.has("Siparis"))
						c.setSiparis(jb.getBoolean("Siparis"));

					c.Save(db);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * A link needs both codes to resolve to local rows with positive IDs. The record is then keyed
	 * by those two IDs, not by the codes sent.
	 */
	private static boolean CariStokTanim(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String cari = jb.getString("CariKod");
				String stok = jb.getString("StokKod");

				if (!cari.isEmpty() && !stok.isEmpty()) {
					Cari c = new Cari(db, cari);

					if (c.getID() > 0L) {
						Stok s = new Stok(db, stok);

						if (s.getID() > 0L) {
							CariStokTanim cs = new CariStokTanim(db, c.getID(), s.getID());

							if (jb.has("CariStokGurupKod"))
								cs.setStokGurupKod(jb.getString("CariStokGurupKod"));

							if (jb.has("CariStokGurupIsim"))
								cs.setStokGurupIsim(jb.getString("CariStokGurupIsim"));

							if (jb.has("CariStokKod"))
								cs.setStokKod(jb.getString("CariStokKod"));

							if (jb.has("CariStokIsim"))
								cs.setStokIsim(jb.getString("CariStokIsim"));

							cs.Save(db);
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Locations are stored against the literal owner type CariKart and the account's local ID, per
	 * Kaynak. One account can therefore hold one location per source value.
	 */
	private static boolean CariKonum(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String kaynak = jb.getString("Kaynak");
				String cari = jb.getString("CariKod");

				if (!kaynak.isEmpty() && !cari.isEmpty()) {
					Cari c = new Cari(db, cari);

					if (c.getID() > 0L) {
						Konum k = new Konum(db, kaynak, "CariKart", c.getID());

						if (jb.has("KonumID"))
							k.setKonumID(jb.getString("KonumID"));

						if (jb.has("Enlem"))
							k.setEnlem(jb.getDouble("Enlem"));

						if (jb.has("Boylam"))
							k.setBoylam(jb.getDouble("Boylam"));

						if (jb.has("Entegrasyon"))
							k.setEntegrasyon(jb.getBoolean("Entegrasyon"));

						k.Save(db);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * A balance-only refresh for existing accounts; entries with unknown account codes are skipped
	 * without failing the section.
	 */
	private static boolean CariDurum(SQLiteDatabase db, JSONArray oa) {

		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String cari = jb.getString("CariKod");

				if (!cari.isEmpty()) {
					Cari c = new Cari(db, cari);

					if (c.getID() > 0L) {
						if (jb.has("ToplamBorc"))
							c.setToplamBorc(jb.getDouble("ToplamBorc"));

						if (jb.has("ToplamAlacak"))
							c.setToplamAlacak(jb.getDouble("ToplamAlacak"));

						if (jb.has("Bakiye"))
							c.setBakiye(jb.getDouble("Bakiye"));

						if (jb.has("RiskBorc"))
							c.setRiskBorc(jb.getDouble("RiskBorc"));

						if (jb.has("RiskAlacak"))
							c.setRiskAlacak(jb.getDouble("RiskAlacak"));

						if (jb.has("RiskBakiye"))
							c.setRiskBakiye(jb.getDouble("RiskBakiye"));

						if (jb.has("DurumZamani"))
							c.setDurumZamani(etc_tools.LongToDate(jb.getLong("DurumZamani")));

						c.Save(db);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * All key fields are read unconditionally, so a missing key throws and returns false for the
	 * whole price section. Optional keys are limited to the amount, limit and discount fields.
	 */
	private static boolean Fiyat(SQLiteDatabase db, JSONArray oa) {
		try {
			for (int i = 0; i < oa.length(); i++) {
				JSONObject jb = oa.getJSONObject(i);

				String cari = jb.getString("CariKod");
				String stok = jb.getString("StokKod");
				int islemTipi = jb.getInt("IslemTipi");
				int liste = jb.getInt("ListeNo");
				int vade = jb.getInt("VadeGun");
				boolean bayat = jb.getBoolean("BayatStok");
				String stokBirim = jb.getString("StokBirim");
				String doviz = jb.getString("ParaBirimi");
				// Baslangic and Bitis are numbers turned into Date objects. The check below
				// rejects a range that ends before it starts; for example, Baslangic 200 with
				// Bitis 100 gives compareTo > 0 and skips the entry.
				Date bas = etc_tools.LongToDate(jb.getLong("Baslangic"));
				Date bit = etc_tools.LongToDate(jb.getLong("Bitis"));

				if (!cari.isEmpty() && !stok.isEmpty() && !stokBirim.isEmpty() && !doviz.isEmpty() && islemTipi >= 0 && liste >= 0 && vade >= 0 && bas.compareTo(bit) <= 0) {
					Cari c = new Cari(db, cari);

					if (c.getID() > 0L) {
						Stok s = new Stok(db, stok);

						if (s.getID() > 0L) {
							// The price key uses the codes as stored locally after lookup, and the
							// stock and account IDs and names are copied from the local rows.
							Fiyat f = new Fiyat(db, s.getKod(), c.getKod(), islemTipi, liste, vade, bayat, stokBirim, bas, bit, doviz);
							f.setStokID(s.getID());
							f.setStokIsim(s.getIsim());
							f.setCariID(c.getID());
							f.setCariKisaUnvan(c.getKisaUnvan());

							if (jb.has("Fiyat"))
								f.setFiyat(jb.getDouble("Fiyat"));

							if (jb.has("AltLimit"))
								f.setAltLimit(jb.getDouble("AltLimit"));

							if (jb.has("UstLimit"))
								f.setUstLimit(jb.getDouble("UstLimit"));

							if (jb.has("IskontoYuzde"))
								f.setIskontoYuzde(jb.getDouble("IskontoYuzde"));

							if (jb.has("IskontoTutar"))
								f.setIskontoTutar(jb.getDouble("IskontoTutar"));

							f.Save(db);
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
