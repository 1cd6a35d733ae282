/*
 * Defines the on-device SQLite database pumaDroid.db through SQLiteOpenHelper. The first time a
 * readable or writable database is requested and the file does not exist yet, onCreate builds all
 * sixteen tables, one execSQL statement per table. Classes such as Depo and the serial number
 * dialog then read and write these tables by the column names declared here, so a renamed column
 * must be changed in those queries too. The schema version is fixed at 1 and onUpgrade does
 * nothing, so a database file that already exists keeps the tables it was first created with.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBLocal extends SQLiteOpenHelper {

	/**
	 * Each call makes a new helper over the same file name; callers such as the serial number
	 * dialog open a database from it, query it and close it themselves.
	 */
	public DBLocal(Context context) {
		// A null cursor factory gives the default cursors; version 1 is compared with the version
		// stored in the file, and only a higher value here would lead to onUpgrade being called.
		super(context, "pumaDroid.db", null, 1);
	}

	/**
	 * SQLiteOpenHelper runs onCreate inside one transaction, so if any statement below throws, no
	 * table is kept and onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column is declared not null, so an insert must supply a value for each one, as
		// Depo.Save does for all four Depo columns. SQLite ignores the length in text(n), so
		// longer strings are neither cut nor rejected. An ID declared as integer not null without
		// being the primary key is not generated or made unique by SQLite; here rows are unique
		// only by Kod.
		db.execSQL(
				// Stok Tablosu
				"create table Stok ("
				+ "ID integer not null "
				+ ",Kod text(20) not null "
				+ ",Tip integer not null "
				+ ",Isim text(50) not null "
				+ ",GurupID integer not null "
				+ ",GurupKod text(20) not null "
				+ ",GurupIsim text(50) not null "
				+ ",SiraNo integer not null "
				+ ",Birim text(5) not null "
				+ ",KDVYuzde real not null "
				+ ",KDVDahil numeric not null "
				+ ",StokSevk numeric not null "
				+ ",StokSevkIade numeric not null "
				+ ",StokAlis numeric not null "
				+ ",StokSatis numeric not null "
				+ ",TazeGiris real not null "
				+ ",TazeCikis real not null "
				+ ",TazeMevcut real not null "
				+ ",BayatGiris real not null "
				+ ",BayatCikis real not null "
				+ ",BayatMevcut real not null "
				+ ",DurumZamani numeric not null "
				+ ",primary key(Kod)"
				+ ");"
				);

		// Keyed by StokKod and Birim, so one stock code may list several units but each unit only
		// once; inserting the same pair again fails the primary key check.
		db.execSQL(
				// Stok Birim Tablosu
				"create table StokBirim ("
				+ "StokID integer not null "
				+ ",StokKod text(20) not null "
				+ ",StokIsim text(50) not null "
				+ ",Birim text(5) not null "
				+ ",Carpan real not null "
				+ ",Bolen real not null "
				+ ",Degisken numeric not null "
				+ ",Siparis numeric not null "
				+ ",primary key(StokKod,Birim)"
				+ ");"
				);

		// The four-part key lets one stock code hold many rows told apart by KrtierTip, GurupNo
		// and KriterNo; queries must use the column name KrtierTip exactly as written here.
		db.execSQL(
				// Stok Kriter Tablosu
				"create table StokKriter ("
				+ "StokID integer not null "
				+ ",StokKod text(20) not null "
				+ ",StokIsim text(50) not null "
				+ ",KrtierTip text(20) not null "
				+ ",GurupNo integer not null "
				+ ",Gurup text(50) not null "
				+ ",KriterNo integer not null "
				+ ",Kriter text(50) not null "
				+ ",FiyatYuzde real not null "
				+ ",FiyatTutar real not null "
				+ ",primary key(StokKod,KrtierTip,GurupNo,KriterNo)"
				+ ");"
				);

		// Matches the four fields Depo loads and saves; Depo.Save finds an existing row by Kod,
		// the primary key, so Kod makes a row unique while ID may repeat.
		db.execSQL(
				// Depo Tablosu
				"create table Depo ("
				+ "ID integer not null "
				+ ",Kod text(20) not null "
				+ ",Tip integer not null "
				+ ",Isim text(50) not null "
				+ ",primary key(Kod)"
				+ ");"
				);

		// Rows are unique by Kod; the limit, total and balance columns have real affinity, so they
		// hold floating-point values.
		db.execSQL(
				// Cari Tablosu
				"create table Cari ("
				+ "ID integer not null "
				+ ",Kod text(20) not null "
				+ ",Tip integer not null "
				+ ",KisaUnvan text(50) not null "
				+ ",AltCari numeric not null "
				+ ",ResmiUnvan text(150) not null "
				+ ",VergiDairesi text(20) not null "
				+ ",VergiNo text(20) not null "
				+ ",TCKimlikNo text(20) not null "
				+ ",Adres text(150) not null "
				+ ",Telefon text(50) not null "
				+ ",Faks text(50) not null "
				+ ",GSM text(50) not null "
				+ ",Eposta text(50) not null "
				+ ",KDVSekli integer not null "
				+ ",VadeGun integer not null "
				+ ",KrediLimiti real not null "
				+ ",RiskLimiti real not null "
				+ ",ToplamBorc real not null "
				+ ",ToplamAlacak real not null "
				+ ",Bakiye real not null "
				+ ",RiskBorc real not null "
				+ ",RiskAlacak real not null "
				+ ",RiskBakiye real not null "
				+ ",DurumZamani numeric not null "
				+ ",Isim text(20) not null "
				+ ",Soyad text(20) not null "
				+ ",Ilce text(20) not null "
				+ ",Il text(20) not null "
				+ ",PostaKodu text(5) not null "
				+ ",UlkeKodu text(5) not null "
				+ ",Siparis numeric not null "
				+ ",primary key(Kod)"
				+ ");"
				);

		// Kod plus SiraNo lets one Guzergah code hold many ordered rows, each carrying the ID,
		// code and short title of a Cari copied into the row.
		db.execSQL(
				// Guzergah Tablosu
				"create table Guzergah ("
				+ "ID integer not null "
				+ ",Kod text(20) not null "
				+ ",Isim text(50) not null "
				+ ",SiraNo integer not null "
				+ ",CariID integer not null "
				+ ",CariKod text(20) not null "
				+ ",CariKisaUnvan text(50) not null "
				+ ",GPSData text(50) not null "
				+ ",primary key(Kod,SiraNo)"
				+ ");"
				);

		// The key spans ten columns, so two rows clash only if all of StokKod, CariKod, IslemTipi,
		// ListeNo, VadeGun, BayatStok, StokBirim, Baslangic, Bitis and ParaBirimi are equal; for
		// example the same stock and Cari with a different Bitis value is a separate row.
		db.execSQL(
				// Fiyat Tablosu
				"create table Fiyat ("
				+ "StokID integer not null "
				+ ",StokKod text(20) not null "
				+ ",StokIsim text(50) not null "
				+ ",CariID integer not null "
				+ ",CariKod text(20) not null "
				+ ",CariKisaUnvan text(50) not null "
				+ ",IslemTipi integer not null "
				+ ",ListeNo integer not null "
				+ ",VadeGun integer not null "
				+ ",BayatStok numeric not null "
				+ ",StokBirim text(5) not null "
				+ ",Baslangic numeric not null "
				+ ",Bitis numeric not null "
				+ ",ParaBirimi text(5) not null "
				+ ",Fiyat real not null "
				+ ",AltLimit real not null "
				+ ",UstLimit real not null "
				+ ",IskontoYuzde real not null "
				+ ",IskontoTutar real not null "
				+ ",primary key(StokKod,CariKod,IslemTipi,ListeNo,VadeGun"
				+ ",BayatStok,StokBirim,Baslangic,Bitis,ParaBirimi)"
				+ ");"
				);

		// Rows are unique by IslemTipi, IskontoNo, Baslangic and Bitis, so the same IskontoNo may
		// appear again with other Baslangic and Bitis values.
		db.execSQL(
				// İskonto Tablosu
				"create table Iskonto ("
				+ "ID integer not null "
				+ ",IslemTipi integer not null "
				+ ",IskontoNo integer not null "
				+ ",Isim text(50) not null "
				+ ",Baslangic numeric not null "
				+ ",Bitis numeric not null "
				+ ",IskontoTip integer not null "
				+ ",IskontoDegeri real not null "
				+ ",AltLimit real not null "
				+ ",UstLimit real not null "
				+ ",primary key(IslemTipi,IskontoNo,Baslangic,Bitis)"
				+ ");"
				);

		// Unique by Kod, in the same way as Depo and Stok.
		db.execSQL(
				// Masraf Tablosu
				"create table Masraf ("
				+ "ID integer not null "
				+ ",Kod text(20) not null "
				+ ",Isim text(50) not null "
				+ ",Merkez numeric not null "
				+ ",primary key(Kod)"
				+ ");"
				);

		// Deger has text affinity, so a number written here is stored as text and callers convert
		// it themselves.
		db.execSQL(
				// Parametre tablosu
				"create table Parametre ("
				+ "Kod text(50) not null "
				+ ",Baslik text(50) not null "
				+ ",Deger text(50) not null "
				+ ",primary key(Kod)"
				+ ");"
				);

		// Each row is unique by Referans and copies the ID, code and name of its Guzergah, Cari,
		// StokGurup, Stok, MasrafMerkezi, Masraf and Depo into itself. The serial number dialog
		// reads EvrakSeriNo from here, taking for one EvrakTip the row with the latest EvrakTarih
		// and, among equal dates, the highest EvrakSeriNo.
		db.execSQL(
				// Islem Tablosu
				"create table Islem ("
				+ "Referans text(10) not null "
				+ ",Kod text(10) not null "
				+ ",Isim text(20) not null "
				+ ",Tarih numeric not null "
				+ ",GuzergahID integer not null "
				+ ",GuzergahKod text(20) not null "
				+ ",GuzergahIsim text(50) not null "
				+ ",CariID integer not null "
				+ ",CariKod text(20) not null "
				+ ",CariKisaUnvan text(50) not null "
				+ ",StokGurupID integer not null "
				+ ",StokGurupKod text(20) not null "
				+ ",StokGurupIsim text(50) not null "
				+ ",StokID integer not null "
				+ ",StokKod text(20) not null "
				+ ",StokIsim text(50) not null "
				+ ",BayatStok numeric not null "
				+ ",Miktar1 real not null "
				+ ",Birim1 text(5) not null "
				+ ",Miktar2 real not null "
				+ ",Birim2 text(5) not null "
				+ ",HesapBirim2 numeric not null "
				+ ",KDVDahil numeric not null "
				+ ",KDVYuzde real not null "
				+ ",ParaBirimi text(5) not null "
				+ ",DFiyat real not null "
				+ ",Fiyat real not null "
				+ ",IskontoYuzde real not null "
				+ ",IskontoDTutar real not null "
				+ ",IskontoTutar real not null "
				+ ",DTutar real not null "
				+ ",Tutar real not null "
				+ ",BA text(10) not null "
				+ ",GC text(5) not null "
				+ ",EvrakTip text(20) not null "
				+ ",EvrakTarih numeric not null "
				+ ",EvrakSeriNo text(20) not null "
				+ ",VadeTarihi numeric not null "
				+ ",MasrafMerkeziID integer not null "
				+ ",MasrafMerkeziKod text(20) not null "
				+ ",MasrafMerkeziIsim text(50) not null "
				+ ",MasrafID integer not null "
				+ ",MasrafKod text(20) not null "
				+ ",MasrafIsim text(50) not null "
				+ ",DepoID integer not null "
				+ ",DepoKod text(20) not null "
				+ ",DepoIsim text(50) not null "
				+ ",Aciklama text(50) not null "
				+ ",KarsiEvrakSeriNo text(20) not null "
				+ ",Entegrasyon numeric not null "

				// Kayıt bilgileri
				+ ",KayitTip text(20) not null "
				+ ",KayitZamani numeric not null "
				+ ",KayitGPSData text(50) not null "
				+ ",KullaniciID integer not null "

				// ETTN bilgisi için
				+ ",ETTN text(50) not null "

				// Fiili Sevk işareti
				+ ",EvrakFiiliSevk numeric not null "

				+ ",primary key(Referans)"
				+ ");"
				);

		// Linked to Islem only through IslemReferans; BilgiTip and BilgiNo let one reference carry
		// several values of each type, and no foreign key is declared, so these rows stay when an
		// Islem row is deleted.
		db.execSQL(
				// IslemBilgi Tablosu
				// Islem detayına göre ek bilgiler için
				"create table IslemBilgi ("
				+ "IslemReferans text(10) not null "
				+ ",BilgiTip text(20) not null "
				+ ",BilgiNo integer not null "
				+ ",BilgiDeger text(50) not null "
				+ ",primary key(IslemReferans,BilgiTip,BilgiNo)"
				+ ");"
				);

		// Keyed only by Referans, so a second log row with the same Referans fails to insert.
		db.execSQL(
				// Log Tablosu
				"create table Log ("
				+ "Referans text(10) not null "
				+ ",IslemTarih numeric not null "
				+ ",IslemKod text(10) not null "
				+ ",IslemIsim text(20) not null "
				+ ",GuzergahKod text(20) not null "
				+ ",SevkNo integer not null "
				+ ",CariKod text(20) not null "
				+ ",MasrafKod text(20) not null "
				+ ",DepoKod text(20) not null "
				+ ",StokKod text(20) not null "
				+ ",BayatStok numeric not null "
				+ ",Miktar real not null "
				+ ",Birim text(5) not null "
				+ ",Fiyat real not null "
				+ ",Tutar real not null "
				+ ",KayitZaman numeric not null "
				+ ",KayitKonum text(50) not null "
				+ ",KayitDurum integer not null "
				+ ",KayitTip text(20) not null "

				+ ",primary key(Referans)"
				+ ");"
				);

		// One row per Kaynak, NesneTip and NesneID; Enlem and Boylam have real affinity.
		db.execSQL(
				// Konum Tablosu
				"create table Konum ("
				+ "Kaynak text(20) not null "
				+ ",NesneTip text(20) not null "
				+ ",NesneID integer not null "
				+ ",KonumID text(20) not null "
				+ ",Enlem real not null "
				+ ",Boylam real not null "
				+ ",Entegrasyon numeric not null "
				+ ",primary key(Kaynak,NesneTip,NesneID)"
				+ ");"
				);

		// One row per Tarih and SevkNo pair.
		db.execSQL(
				// Araç kilometre bilgisi için kullanılacak Tablo
				"create table AracKilometre ("
				+ "Tarih numeric not null "
				+ ",SevkNo integer not null "
				+ ",Gidis real not null "
				+ ",Donus real not null "
				+ ",Aciklama text(50) not null "
				+ ",Entegrasyon numeric not null "
				+ ",primary key(Tarih,SevkNo)"
				+ ");"
				);

		// The CariID plus StokID key is the same pair CariStokTanimList.get(Long, Long) searches
		// for in memory, so a list loaded from this table holds each pair at most once.
		db.execSQL(
				// Cari - Stok tanımlama tablosu
				"create table CariStokTanim ("
				// Cari id'si
				+ "CariID integer not null "

				// Stok id'si
				+ ",StokID integer not null "

				// Stok Gurup bilgisi
				+ ",StokGurupKod text(20) not null "
				+ ",StokGurupIsim text(50) not null "

				// Stok bilgisi
				+ ",StokKod text(20) not null "
				+ ",StokIsim text(50) not null "

				+ ",primary key(CariID,StokID)"
				+ ");"
				);

	}


	/**
	 * Called only when the constructor's version is higher than the stored one; with this body
	 * empty, such a raise would leave the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
