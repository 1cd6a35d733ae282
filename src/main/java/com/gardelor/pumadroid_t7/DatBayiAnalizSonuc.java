/*
 * Turns one product's shipment and return averages, given as two DatRprBayiAnalizIslem objects,
 * into a single result row covering four weeks plus a daily and a monthly figure. For each period
 * it copies the shipped and returned averages and derives a net amount that never drops below
 * zero. It also derives a return percentage truncated to a whole number. Week numbers come from
 * the shipment side, falling back to the return side when the shipment week is zero or negative.
 */
package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;

public class DatBayiAnalizSonuc {

    public long StokID = 0;
    public String StokKod = "";
    public String StokIsim = "";
    public String StokBirim = "";
    public int Ondalik = 2;

    //1. Hafta
    public int Hafta1;
    public int IadeYuzde1;
    public double Sevk1;
    public double Iade1;
    public double Net1;

    //2. Hafta
    public int Hafta2;
    public int IadeYuzde2;
    public double Sevk2;
    public double Iade2;
    public double Net2;

    //3. Hafta
    public int Hafta3;
    public int IadeYuzde3;
    public double Sevk3;
    public double Iade3;
    public double Net3;

    //4. Hafta
    public int Hafta4;
    public int IadeYuzde4;
    public double Sevk4;
    public double Iade4;
    public double Net4;

    //Günlük
    public int IadeYuzdeGun;
    public double SevkGun;
    public double IadeGun;
    public double NetGun;

    //Aylık
    public int IadeYuzdeAy;
    public double SevkAy;
    public double IadeAy;
    public double NetAy;

    /**
     * s, stSevk and stIade are all dereferenced without checks, so none may be null. The four week
     * blocks repeat identical rules on their own fields.
     */
    public DatBayiAnalizSonuc(Stok s, int Ondalik, DatRprBayiAnalizIslem stSevk, DatRprBayiAnalizIslem stIade)
    {
        //Dökümün ürünü
        StokID = s.getID();
        StokKod = s.getKod();
        StokIsim = s.getIsim();
        StokBirim = s.getBirim();
        this.Ondalik = Ondalik;

        //1. Hafta
        Hafta1 = stSevk.Hafta1;
        // Example: a shipment week of 0 with a return week of 12 stores 12. If both are 0 or less,
        // the return side's value is stored.
        if (Hafta1 <= 0) Hafta1 = stIade.Hafta1;
        Sevk1 = stSevk.OrtHafta1;
        Iade1 = stIade.OrtHafta1;
        Net1 = Sevk1 - Iade1;
        // Example: Sevk1 10 and Iade1 12 give -2, which is stored as 0.
        if (Net1 < 0) Net1 = 0;
        IadeYuzde1 = 0;
        // The percentage is computed only when both sides are positive, and the int cast then
        // truncates it. Sevk1 40 with Iade1 15 gives 37.5, stored as 37. Returns above shipments
        // exceed 100, so 50 over 40 gives 125.
        if (Sevk1 > 0 && Iade1 > 0) IadeYuzde1 = (int)((Iade1 / Sevk1) * 100);

        //2. Hafta
        Hafta2 = stSevk.Hafta2;
        if (Hafta2 <= 0) Hafta2 = stIade.Hafta2;
        Sevk2 = stSevk.OrtHafta2;
        Iade2 = stIade.OrtHafta2;
        Net2 = Sevk2 - Iade2;
        if (Net2 < 0) Net2 = 0;
        IadeYuzde2 = 0;
        if (Sevk2 > 0 && Iade2 > 0) IadeYuzde2 = (int)((Iade2 / Sevk2) * 100);

        //3. Hafta
        Hafta3 = stSevk.Hafta3;
        if (Hafta3 <= 0) Hafta3 = stIade.Hafta3;
        Sevk3 = stSevk.OrtHafta3;
        Iade3 = stIade.OrtHafta3;
        Net3 = Sevk3 - Iade3;
        if (Net3 < 0) Net3 = 0;
        IadeYuzde3 = 0;
        if (Sevk3 > 0 && Iade3 > 0) IadeYuzde3 = (int)((Iade3 / Sevk3) * 100);

        //4. Hafta
        Hafta4 = stSevk.Hafta4;
        if (Hafta4 <= 0) Hafta4 = stIade.Hafta4;
        Sevk4 = stSevk.OrtHafta4;
        Iade4 = stIade.OrtHafta4;
        Net4 = Sevk4 - Iade4;
        if (Net4 < 0) Net4 = 0;
        IadeYuzde4 = 0;
        if (Sevk4 > 0 && Iade4 > 0) IadeYuzde4 = (int)((Iade4 / Sevk4) * 100);

        //Günlük
        SevkGun = stSevk.OrtGun;
        IadeGun = stIade.OrtGun;
        NetGun = SevkGun - IadeGun;
        if (NetGun < 0) NetGun = 0;
        IadeYuzdeGun = 0;
        // Daily and monthly figures follow the same net and percentage rules but have no week
        // number.
        if (SevkGun > 0 && IadeGun > 0) IadeYuzdeGun = (int)((IadeGun / SevkGun) * 100);

        //Aylık
        SevkAy = stSevk.OrtAy;
        IadeAy = stIade.OrtAy;
        NetAy = SevkAy - IadeAy;
        if (NetAy < 0) NetAy = 0;
        IadeYuzdeAy = 0;
        if (SevkAy > 0 && IadeAy > 0) IadeYuzdeAy = (int)((IadeAy / SevkAy) * 100);
    }
}
