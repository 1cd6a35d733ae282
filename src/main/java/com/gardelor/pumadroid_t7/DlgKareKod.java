/*
 * Shows a dialog with a title, a close button and a 240-pixel QR code of the given text.
 */
package com.gardelor.pumadroid_t7;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

public class DlgKareKod extends Dialog {

    private Button    btnKapat   = null;
    private ImageView imgQRCode  = null;

    public DlgKareKod(Context objContext, String strBaslik, String strIcerik) {
        super(objContext);
        setContentView(R.layout.dlg_kare_kod);
        this.setTitle(strBaslik);

        btnKapat   = (Button)    findViewById(R.id.btnKapat);
        imgQRCode  = (ImageView) findViewById(R.id.imgQRCode);

        btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The image is cleared first, so empty content leaves a blank view while the dialog still
        // shows and can be closed.
        imgQRCode.setImageBitmap(null);
        if (strIcerik.isEmpty()) return;

        QRGEncoder qrgEncoder = new QRGEncoder(strIcerik, null, "TEXT_TYPE",240);
        try {
            imgQRCode.setImageBitmap(qrgEncoder.encodeAsBitmap());
        } catch (Exception e) {
            // An encoding failure is shown in a toast and the dialog stays open.
            Toast.makeText(objContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
