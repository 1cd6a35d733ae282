package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;

/**
 * One stock row of the depot-to-depot transfer: the same row as DatAracSevk under its own name.
 */
public class DatStokTransfer extends DatAracSevk {

    //Constructor
    public DatStokTransfer(Stok objStok, int Ondalik) {
        super(objStok, Ondalik);
    }
}
