/*
 * SunucuStandIn: a stand-in for the app's ERP back-end (TCP 6302), for runs and tests.
 * Written from shared/server-protocol.md: framing of §1, commands of §2, replies of §3, uploads of §4.
 * It answers from its own store: the seed sections (stubs/seed.json), what devices send with
 * SaveData, and the e-İrsaliye counter. Everything but the seed is written to the store file after
 * each change and read back at start.
 * Uses only the org.json calls that Android's copy has too, so it also runs inside Robolectric.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class SunucuStandIn {

	/** The key literal of lib/etc_nettools; change it if the app's literal changes. */
	public static String AES_ANAHTAR = "AES_KEY_PLACEHOLDER";
	public static final int PORT = 6302;

	private static final String ONEK = "PUMA Data.Length=";
	private static final DateTimeFormatter ZAMAN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter SQL_ZAMAN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** ImportJSON's sections in its own order, with the natural key of each (the local table key). */
	private static final String[] BOLUMLER = { "Parametre", "Guzergah", "Masraf", "Stok", "StokBirim", "StokKriter",
			"StokDurum", "Depo", "Cari", "CariStokTanim", "CariKonum", "CariDurum", "Fiyat" };
	private static final Map<String, String[]> ANAHTAR = Map.ofEntries(
			Map.entry("Parametre", new String[] { "Kod" }),
			Map.entry("Guzergah", new String[] { "Kod", "SiraNo" }),
			Map.entry("Masraf", new String[] { "Kod" }),
			Map.entry("Stok", new String[] { "Kod" }),
			Map.entry("StokBirim", new String[] { "StokKod", "Birim" }),
			Map.entry("StokKriter", new String[] { "StokKod", "KriterTip", "GurupNo", "KriterNo" }),
			Map.entry("StokDurum", new String[] { "StokKod" }),
			Map.entry("Depo", new String[] { "Kod" }),
			Map.entry("Cari", new String[] { "Kod" }),
			Map.entry("CariStokTanim", new String[] { "CariKod", "StokKod" }),
			Map.entry("CariKonum", new String[] { "Kaynak", "CariKod" }),
			Map.entry("CariDurum", new String[] { "CariKod" }),
			Map.entry("Fiyat", new String[] { "StokKod", "CariKod", "IslemTipi", "ListeNo", "VadeGun", "BayatStok",
					"StokBirim", "Baslangic", "Bitis", "ParaBirimi" }));
	/** Sections that are whole local tables: ResetData empties them first (KayitSil). */
	private static final Set<String> TABLOLAR = Set.of("Guzergah", "Masraf", "Stok", "StokBirim", "StokKriter",
			"Depo", "Cari", "CariStokTanim", "Fiyat");
	/** Device-local Parametre keys (§3.2): never sent, never deleted. */
	private static final Set<String> CIHAZ_PARAMETRE = Set.of("pda.kullanici_hatirla", "log.pwd", "fis.yazici_ip",
			"prm.Sunucu", "pda.guncelleme_zamani");

	/** SaveData types parsed into fields (§4), with their field order, and their natural keys. */
	private static final String[] SEVKIYAT_ALAN = { "Tarih", "SevkNo", "GuzergahID", "IslemTipi", "CariID", "StokID",
			"Miktar", "Miktar2", "Birim", "Fiyat", "EvrakTip", "EvrakSNo", "Aciklama", "ETTN", "KayitZamani",
			"FiiliSevkZamani" };
	private static final Map<String, String[]> ALANLAR = Map.of(
			"SevkiyatTahsilat", new String[] { "Tarih", "SevkNo", "GuzergahID", "MakbuzSNo", "CariID", "Tutar" },
			"Konum", new String[] { "CariID", "KonumID", "Enlem", "Boylam" },
			"AracKilometre", new String[] { "Tarih", "SevkNo", "Gidis", "Donus", "Aciklama" });
	private static final Map<String, String[]> KAYIT_ANAHTAR = Map.of(
			"Sevkiyat", new String[] { "Tarih", "SevkNo", "GuzergahID", "CariID", "StokID", "IslemTipi" },
			"SevkiyatTahsilat", new String[] { "Tarih", "SevkNo", "GuzergahID", "CariID" },
			"AracKilometre", new String[] { "Tarih", "SevkNo" },
			"Konum", new String[] { "CariID" });

	/** One master record and the time it last changed (yyyyMMddHHmmss). */
	private static class Kayit {
		final JSONObject veri;
		final String zaman;
		Kayit(JSONObject veri, String zaman) { this.veri = veri; this.zaman = zaman; }
	}

	private final File store;
	/** Master data: section -> natural key -> record. */
	private final Map<String, LinkedHashMap<String, Kayit>> veri = new LinkedHashMap<>();
	/** Master records changed at run time (kayitEkle, Konum uploads): persisted and laid over the seed at start. */
	private final Map<String, LinkedHashMap<String, JSONObject>> degisen = new LinkedHashMap<>();
	/** Device uploads: device + type + natural key -> {Cihaz, Zaman, Tip, Ham[, Alanlar]}. */
	private final LinkedHashMap<String, JSONObject> cihazKayit = new LinkedHashMap<>();
	/** e-İrsaliye counter: series + year -> last number handed out. */
	private JSONObject sayac = new JSONObject();
	/** The last GuncellemeZamani handed out; later changes get a later time so UpdateData sees them. */
	private String sonVerilen = "";
	private volatile boolean hata = false;
	private ServerSocket sunucu;

	public SunucuStandIn(File seed, File store) {
		this.store = store;
		try {
			String yukleme = degisimZamani();
			JSONObject tohum = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			for (String bolum : BOLUMLER) {
				JSONArray a = tohum.optJSONArray(bolum);
				if (a == null) continue;
				for (int i = 0; i < a.length(); i++) koy(bolum, a.getJSONObject(i), yukleme);
			}
			if (store != null && store.exists()) {
				JSONObject d = new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
				JSONObject deg = d.optJSONObject("Degisiklik");
				for (String bolum : BOLUMLER) {
					JSONArray a = deg == null ? null : deg.optJSONArray(bolum);
					if (a == null) continue;
					for (int i = 0; i < a.length(); i++) {
						JSONObject k = a.getJSONObject(i);
						koy(bolum, k, yukleme);
						degisen.computeIfAbsent(bolum, b -> new LinkedHashMap<>()).put(anahtar(ANAHTAR.get(bolum), k), k);
					}
				}
				JSONArray kayitlar = d.optJSONArray("Kayitlar");
				for (int i = 0; kayitlar != null && i < kayitlar.length(); i++) {
					JSONObject k = kayitlar.getJSONObject(i);
					cihazKayit.put(cihazAnahtar(k), k);
				}
				if (d.optJSONObject("EIrsaliyeSayac") != null) sayac = d.getJSONObject("EIrsaliyeSayac");
			}
		} catch (Exception e) {
			throw new RuntimeException("SunucuStandIn: veri yüklenemedi: " + e, e);
		}
	}

	// ---------------------------------------------------------------- API for runs and tests

	public void start(String host) throws IOException {
		sunucu = dinle(host, PORT, "SunucuStandIn", this::baglanti);
	}

	/** Listens on host:port and hands each connection to its own daemon thread until the socket is closed. */
	static ServerSocket dinle(String host, int port, String ad, Consumer<Socket> baglanti) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					Thread b = new Thread(() -> baglanti.accept(s), ad + "-baglanti");
					b.setDaemon(true);
					b.start();
				} catch (IOException e) {
					if (!ss.isClosed()) System.err.println(ad + ": " + e);
				}
			}
		}, ad);
		t.setDaemon(true);
		t.start();
		return ss;
	}

	public void stop() {
		try {
			if (sunucu != null) sunucu.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** When true, every command answers "-Hata: test". */
	public void setHata(boolean hata) {
		this.hata = hata;
	}

	/** The raw elements stored from SaveData of this type ("Sevkiyat", "AracKilometre", "Siparis", ...), all devices. */
	public synchronized List<String> kayitlar(String tip) {
		List<String> l = new ArrayList<>();
		for (JSONObject k : cihazKayit.values())
			if (tip.equals(k.optString("Tip", ""))) l.add(k.optString("Ham", ""));
		return l;
	}

	/** Adds or replaces (on its natural key) a master record; it counts as changed now, so UpdateData sends it. */
	public synchronized void kayitEkle(String bolum, JSONObject kayit) {
		if (!ANAHTAR.containsKey(bolum)) throw new IllegalArgumentException("bilinmeyen bölüm: " + bolum);
		try {
			JSONObject k = new JSONObject(kayit.toString());
			koy(bolum, k, degisimZamani());
			degisen.computeIfAbsent(bolum, b -> new LinkedHashMap<>()).put(anahtar(ANAHTAR.get(bolum), k), k);
			kaydet();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- wire (§1)

	private static Cipher sifre(int mod) throws Exception {
		byte[] k = new byte[16];
		byte[] b = AES_ANAHTAR.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(AES_ANAHTAR.length(), 16));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mod, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
		return c;
	}

	/** The 45-byte header: Base64(AES("PUMA Data.Length="+n)) + LF, as Android's Base64.DEFAULT writes it. */
	static byte[] baslik(int n) throws Exception {
		byte[] ct = sifre(Cipher.ENCRYPT_MODE).doFinal((ONEK + n).getBytes(StandardCharsets.UTF_8));
		return (Base64.getEncoder().encodeToString(ct) + "\n").getBytes(StandardCharsets.US_ASCII);
	}

	/** Decodes a header and returns its length, or -1. */
	static int baslikCoz(String b64) {
		try {
			byte[] pt = sifre(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(b64));
			String s = new String(pt, StandardCharsets.UTF_8);
			if (!s.startsWith(ONEK)) return -1;
			return Integer.parseInt(s.substring(ONEK.length()));
		} catch (Exception e) {
			return -1;
		}
	}

	private void baglanti(Socket s) {
		try (Socket soket = s) {
			soket.setSoTimeout(30000);
			InputStream in = soket.getInputStream();
			OutputStream out = soket.getOutputStream();

			// receive: header up to LF, "+OK", then N bytes
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			int c;
			while (h.size() < 100 && (c = in.read()) >= 0 && c != '\n') h.write(c);
			int n = baslikCoz(h.toString(StandardCharsets.US_ASCII));
			if (n <= 0) return;
			out.write("+OK".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			byte[] p = in.readNBytes(n);
			if (p.length != n) return;

			String cevap = isle(new String(p, StandardCharsets.UTF_8));

			// send: header in one write, wait for "+OK", then the payload
			byte[] b = cevap.getBytes(StandardCharsets.UTF_8);
			out.write(baslik(b.length));
			out.flush();
			byte[] ok = in.readNBytes(3);
			if (!"+OK".equals(new String(ok, StandardCharsets.US_ASCII))) return;
			out.write(b);
			out.flush();
		} catch (Exception e) {
			System.err.println("SunucuStandIn: bağlantı: " + e);
		}
	}

	// ---------------------------------------------------------------- commands (§2)

	synchronized String isle(String istek) {
		if (hata) return "-Hata: test";
		int i = istek.indexOf('>');
		if (i <= 0) return "-Hata: cihaz kimliği yok";
		String cihaz = istek.substring(0, i);
		String komut = istek.substring(i + 1);
		try {
			if (komut.equals("pumaMOC_ResetData")) return resetData();
			if (komut.startsWith("pumaMOC_UpdateData:")) return updateData(komut.substring("pumaMOC_UpdateData:".length()));
			if (komut.startsWith("pumaMOC_SaveData ")) return saveData(cihaz, komut.substring("pumaMOC_SaveData ".length()));
			if (komut.equals("pumaMOC_GetData")) return getData(cihaz);
			if (komut.equals("pumaMOC_EIrsaliyeSeriNo")) return seriNo();
			return "-Hata: bilinmeyen komut: " + (komut.length() > 40 ? komut.substring(0, 40) : komut);
		} catch (Exception e) {
			return "-Hata: " + e;
		}
	}

	private String resetData() throws Exception {
		JSONObject c = new JSONObject();
		c.put("GuncellemeZamani", guncellemeZamani());
		JSONArray sil = new JSONArray();
		for (String bolum : BOLUMLER) {
			if (!veri.containsKey(bolum)) continue;
			JSONArray a = bolum(bolum, null);
			c.put(bolum, a);
			if (TABLOLAR.contains(bolum)) sil.put(new JSONObject().put("Tablo", bolum));
			if (bolum.equals("Parametre") && a.length() > 0) {
				StringBuilder kosul = new StringBuilder("Kod in (");
				for (int i = 0; i < a.length(); i++)
					kosul.append(i > 0 ? "," : "").append('\'')
							.append(a.getJSONObject(i).getString("Kod").replace("'", "''")).append('\'');
				sil.put(new JSONObject().put("Tablo", "Parametre").put("Kosul", kosul.append(')').toString()));
			}
		}
		c.put("KayitSil", sil);
		return c.toString();
	}

	private String updateData(String t) throws Exception {
		if (!t.matches("[0-9]{14}")) return "-Hata: geçersiz güncelleme zamanı: " + t;
		JSONObject c = new JSONObject();
		c.put("GuncellemeZamani", guncellemeZamani());
		for (String bolum : BOLUMLER) {
			if (!veri.containsKey(bolum)) continue;
			JSONArray a = bolum(bolum, t);
			if (a.length() > 0) c.put(bolum, a);
		}
		return c.toString();
	}

	/** A section's records changed after t (all when t is null), as the device should get them. */
	private JSONArray bolum(String bolum, String t) throws Exception {
		JSONArray a = new JSONArray();
		for (Kayit k : veri.get(bolum).values()) {
			if (t != null && k.zaman.compareTo(t) <= 0) continue;
			JSONObject r = k.veri;
			if (bolum.equals("Parametre")) {
				String kod = r.optString("Kod", "");
				if (CIHAZ_PARAMETRE.contains(kod)) continue;
				// The seed is static, so pda.eirs_sno gets the current year here (EIrsaliye checks the year),
				// and the counter's last number where the counter is ahead of the seed.
				String d = r.optString("Deger", "");
				if (kod.equals("pda.eirs_sno") && d.length() == 16) {
					r = new JSONObject(r.toString());
					String on = d.substring(0, 3) + LocalDateTime.now().getYear();
					long son = sayac.optLong(on, 0);
					boolean ileri = d.substring(7).matches("[0-9]{9}") && son > Long.parseLong(d.substring(7));
					r.put("Deger", on + (ileri ? String.format("%09d", son) : d.substring(7)));
				}
			}
			a.put(r);
		}
		return a;
	}

	private String saveData(String cihaz, String json) throws Exception {
		JSONArray a;
		try {
			a = new JSONArray(json);
		} catch (Exception e) {
			return "-Hata: SaveData JSON okunamadı";
		}
		String zaman = LocalDateTime.now().format(SQL_ZAMAN);
		List<JSONObject> yeni = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			String ham = String.valueOf(a.get(i));
			int nokta = ham.indexOf(" .");
			if (!ham.startsWith("{") || !ham.endsWith("}")) return "-Hata: kayıt " + i + " okunamadı";
			String tip = ham.substring(1, nokta > 0 ? nokta : ham.length() - 1).trim();
			JSONObject k = new JSONObject();
			k.put("Cihaz", cihaz);
			k.put("Zaman", zaman);
			k.put("Tip", tip);
			k.put("Ham", ham);
			JSONObject alan = null;
			if (tip.equals("Sevkiyat")) {
				alan = alanlar(ham, tip, SEVKIYAT_ALAN);
				if (alan == null || !sevkBelgeli(alan)) {
					String[] kisa = new String[10];
					System.arraycopy(SEVKIYAT_ALAN, 0, kisa, 0, 10);
					alan = alanlar(ham, tip, kisa);
					if (alan != null && sevkBelgeli(alan)) alan = null;
				}
				if (alan != null && !sayilar(alan, new String[] { "SevkNo" }, new String[] { "GuzergahID", "CariID", "StokID" },
						new String[] { "Miktar", "Miktar2", "Fiyat" })) alan = null;
				if (alan == null) return "-Hata: kayıt " + i + " okunamadı (Sevkiyat)";
			} else if (ALANLAR.containsKey(tip)) {
				alan = alanlar(ham, tip, ALANLAR.get(tip));
				boolean ok = alan != null && (!tip.equals("SevkiyatTahsilat") || sayilar(alan, new String[] { "SevkNo" },
						new String[] { "GuzergahID", "CariID" }, new String[] { "Tutar" }))
						&& (!tip.equals("Konum") || sayilar(alan, new String[0], new String[] { "CariID" },
								new String[] { "Enlem", "Boylam" }));
				if (!ok) return "-Hata: kayıt " + i + " okunamadı (" + tip + ")";
			}
			if (alan != null) k.put("Alanlar", alan);
			yeni.add(k);
		}
		for (JSONObject k : yeni) {
			cihazKayit.put(cihazAnahtar(k), k);
			if (k.getString("Tip").equals("Konum")) konumGuncelle(k.getJSONObject("Alanlar"));
		}
		kaydet();
		return "+Tamam:" + a.length();
	}

	private static boolean sevkBelgeli(JSONObject alan) {
		String t = alan.optString("IslemTipi", "");
		return t.equals("StkHrk410") || t.equals("StkHrk420");
	}

	/** A Konum upload becomes that customer's CariKonum, so the next ResetData/UpdateData sends it. */
	private void konumGuncelle(JSONObject alan) throws Exception {
		JSONObject cari = bul("Cari", Long.parseLong(alan.getString("CariID")));
		if (cari == null) return;
		JSONObject k = new JSONObject();
		k.put("Kaynak", "GoogleMaps");
		k.put("CariKod", cari.getString("Kod"));
		k.put("KonumID", alan.getString("KonumID"));
		k.put("Enlem", Double.parseDouble(alan.getString("Enlem")));
		k.put("Boylam", Double.parseDouble(alan.getString("Boylam")));
		k.put("Entegrasyon", true);
		koy("CariKonum", k, degisimZamani());
		degisen.computeIfAbsent("CariKonum", b -> new LinkedHashMap<>()).put(anahtar(ANAHTAR.get("CariKonum"), k), k);
	}

	private String getData(String cihaz) throws Exception {
		JSONArray a = new JSONArray();
		int n = 0;
		for (JSONObject k : cihazKayit.values()) {
			if (!cihaz.equals(k.getString("Cihaz"))) continue;
			String tip = k.getString("Tip");
			if (!tip.equals("Sevkiyat") && !tip.equals("SevkiyatTahsilat")) continue;
			JSONObject f = k.getJSONObject("Alanlar");
			JSONObject o = new JSONObject();
			o.put("Tarih", f.getString("Tarih"));
			o.put("SevkNo", Integer.parseInt(f.getString("SevkNo")));
			o.put("GuzergahID", Long.parseLong(f.getString("GuzergahID")));
			long cariId = Long.parseLong(f.getString("CariID"));
			o.put("CariID", cariId);
			if (tip.equals("Sevkiyat")) {
				long stokId = Long.parseLong(f.getString("StokID"));
				double miktar = Double.parseDouble(f.getString("Miktar"));
				double miktar2 = Double.parseDouble(f.getString("Miktar2"));
				double fiyat = Double.parseDouble(f.getString("Fiyat"));
				if (miktar <= 0 || miktar2 <= 0 || f.getString("Birim").isEmpty()) continue; // would fail SevkiyatData
				// KDV as the app decides it (etc_tools.islem_kdvdahil / islem_kdvyuzde)
				JSONObject cari = bul("Cari", cariId);
				JSONObject stok = bul("Stok", stokId);
				int sekli = cari == null ? 0 : cari.optInt("KDVSekli", 0);
				boolean kdvDahil = cari != null && (sekli == 20 || (sekli != 10 && stok != null && stok.optBoolean("KDVDahil", false)));
				double kdvYuzde = (cari == null || sekli == 30 || stok == null) ? 0 : stok.optDouble("KDVYuzde", 0);
				String birim2 = stok == null ? "" : stok.optString("Birim", "");
				o.put("StokID", stokId);
				o.put("IslemKod", f.getString("IslemTipi"));
				o.put("Miktar1", miktar);
				o.put("Birim1", f.getString("Birim"));
				o.put("Miktar2", miktar2);
				o.put("Birim2", birim2.isEmpty() ? f.getString("Birim") : birim2);
				o.put("Fiyat", fiyat);
				o.put("KDVDahil", kdvDahil);
				o.put("KDVYuzde", kdvYuzde);
				o.put("IskontoYuzde", 0);
				o.put("IskontoTutar", 0);
				o.put("Tutar", tutar(miktar, fiyat, kdvDahil, kdvYuzde));
				if (f.has("Aciklama")) o.put("Aciklama", f.getString("Aciklama"));
			} else {
				double tutar = Double.parseDouble(f.getString("Tutar"));
				if (tutar <= 0) continue;
				o.put("IslemKod", "CarHrk210");
				o.put("Tutar", tutar);
			}
			a.put(o.toString());
			n++;
		}
		a.put("+Tamam:" + n);
		return a.toString();
	}

	/** etc_tools.islem_tutar_hesapla without discount: net and KDV each rounded to 2 places. */
	private static double tutar(double miktar, double fiyat, boolean kdvDahil, double kdvYuzde) {
		double m = fiyat * miktar;
		if (kdvDahil) m /= (kdvYuzde / 100) + 1;
		double net = yuvarla(m);
		return yuvarla(net + yuvarla(net * kdvYuzde / 100));
	}

	private static double yuvarla(double d) {
		return Math.rint(d * 100) / 100;
	}

	private String seriNo() throws Exception {
		Kayit p = veri.containsKey("Parametre") ? veri.get("Parametre").get(anahtar(ANAHTAR.get("Parametre"),
				new JSONObject().put("Kod", "pda.eirs_sno"))) : null;
		String sno = p == null ? "" : p.veri.optString("Deger", "");
		if (sno.length() < 3) return "-Hata: e-İrsaliye serisi tanımlı değil";
		LocalDateTime simdi = LocalDateTime.now();
		String on = sno.substring(0, 3) + simdi.getYear();
		long son = sayac.optLong(on, 0);
		if (sno.length() == 16 && sno.substring(7).matches("[0-9]{9}")) son = Math.max(son, Long.parseLong(sno.substring(7)) - 1);
		// numbers already used in uploaded shipments of this series and year
		for (JSONObject k : cihazKayit.values()) {
			JSONObject f = k.optJSONObject("Alanlar");
			String e = f == null ? "" : f.optString("EvrakSNo", "");
			if (e.length() == 16 && e.startsWith(on) && e.substring(7).matches("[0-9]{9}")) son = Math.max(son, Long.parseLong(e.substring(7)));
		}
		if (son >= 999999999L) return "-Hata: e-İrsaliye numarası kalmadı";
		sayac.put(on, son + 1);
		kaydet();
		JSONObject c = new JSONObject();
		c.put("SeriNo", on + String.format("%09d", son + 1));
		c.put("FiiliSevk", simdi.format(SQL_ZAMAN));
		c.put("UTC", LocalDateTime.now(ZoneOffset.UTC).format(SQL_ZAMAN));
		return c.toString();
	}

	// ---------------------------------------------------------------- store

	private void koy(String bolum, JSONObject k, String zaman) {
		veri.computeIfAbsent(bolum, b -> new LinkedHashMap<>()).put(anahtar(ANAHTAR.get(bolum), k), new Kayit(k, zaman));
	}

	private static String anahtar(String[] alanlar, JSONObject k) {
		StringBuilder s = new StringBuilder();
		for (String a : alanlar) s.append(String.valueOf(k.opt(a))).append('\n');
		return s.toString();
	}

	private static String cihazAnahtar(JSONObject k) {
		String tip = k.optString("Tip", "");
		JSONObject alan = k.optJSONObject("Alanlar");
		String[] ka = KAYIT_ANAHTAR.get(tip);
		String geri = (ka == null || alan == null) ? k.optString("Ham", "") : anahtar(ka, alan);
		return k.optString("Cihaz", "") + '\n' + tip + '\n' + geri;
	}

	/** Master record of Cari or Stok by ID, or null. */
	private JSONObject bul(String bolum, long id) {
		Map<String, Kayit> m = veri.get(bolum);
		if (m != null) for (Kayit k : m.values()) if (k.veri.optLong("ID", 0) == id) return k.veri;
		return null;
	}

	/**
	 * Parses "{Tip .A=v; .B=v;}" by the fixed field order: each value runs to the "; ." of the next
	 * expected field, the last one to the closing ";}". Returns null when the layout does not fit.
	 */
	private static JSONObject alanlar(String ham, String tip, String[] ad) throws Exception {
		int p = 1 + tip.length();
		if (!ham.endsWith(";}")) return null;
		JSONObject o = new JSONObject();
		for (int i = 0; i < ad.length; i++) {
			String bas = " ." + ad[i] + "=";
			if (!ham.startsWith(bas, p)) return null;
			int v = p + bas.length();
			int son = i + 1 < ad.length ? ham.indexOf("; ." + ad[i + 1] + "=", v) : ham.length() - 2;
			if (son < v) return null;
			o.put(ad[i], ham.substring(v, son));
			p = son + 1;
		}
		return o;
	}

	private static boolean sayilar(JSONObject alan, String[] tamsayi, String[] uzun, String[] ondalik) {
		try {
			for (String a : tamsayi) Integer.parseInt(alan.getString(a));
			for (String a : uzun) Long.parseLong(alan.getString(a));
			for (String a : ondalik) Double.parseDouble(alan.getString(a));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Now as yyyyMMddHHmmss, handed out as GuncellemeZamani. */
	private String guncellemeZamani() {
		String simdi = LocalDateTime.now().format(ZAMAN);
		if (simdi.compareTo(sonVerilen) > 0) sonVerilen = simdi;
		return simdi;
	}

	/** The change time for a record changed now: later than any GuncellemeZamani already handed out. */
	private String degisimZamani() {
		LocalDateTime simdi = LocalDateTime.now().withNano(0);
		if (!sonVerilen.isEmpty()) {
			LocalDateTime son = LocalDateTime.parse(sonVerilen, ZAMAN);
			if (!simdi.isAfter(son)) simdi = son.plusSeconds(1);
		}
		return simdi.format(ZAMAN);
	}

	private void kaydet() throws Exception {
		if (store == null) return;
		JSONObject d = new JSONObject();
		JSONObject deg = new JSONObject();
		for (Map.Entry<String, LinkedHashMap<String, JSONObject>> e : degisen.entrySet()) {
			JSONArray a = new JSONArray();
			for (JSONObject k : e.getValue().values()) a.put(k);
			deg.put(e.getKey(), a);
		}
		d.put("Degisiklik", deg);
		JSONArray kayitlar = new JSONArray();
		for (JSONObject k : cihazKayit.values()) kayitlar.put(k);
		d.put("Kayitlar", kayitlar);
		d.put("EIrsaliyeSayac", sayac);
		File tmp = new File(store.getAbsoluteFile().getParentFile(), store.getName() + ".tmp");
		Files.write(tmp.toPath(), d.toString(1).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// ---------------------------------------------------------------- main

	/** args: host seedFile storeFile [printerDir] */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("kullanım: SunucuStandIn host seed.json store.json [yaziciKlasoru]");
			System.exit(2);
		}
		File store = new File(args[2]);
		File yaziciDir = args.length > 3 ? new File(args[3])
				: new File(store.getAbsoluteFile().getParentFile(), "yazici");
		SunucuStandIn s = new SunucuStandIn(new File(args[1]), store);
		s.start(args[0]);
		YaziciStandIn y = new YaziciStandIn(yaziciDir);
		y.start(args[0]);
		System.out.println("Sunucu stand-in: " + args[0] + ":" + PORT + ", tohum " + new File(args[1]).getAbsolutePath()
				+ ", depo " + store.getAbsolutePath());
		System.out.println("Yazıcı stand-in: " + args[0] + ":" + YaziciStandIn.PORT + ", fişler " + yaziciDir.getAbsolutePath());
		Thread.currentThread().join();
	}
}
