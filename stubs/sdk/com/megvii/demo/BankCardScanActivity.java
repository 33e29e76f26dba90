// Stand-in for the scan activity of the Megvii bank-card scanner (the module whose ids com.megvii.demo.R holds:
// layout bankcardscan_layout), a camera device; none here. It "scans" a card photo the user supplies and returns
// RESULT_OK with the extras the app reads:
//   "filePath"   - the card photo as a JPEG file in the app's cache directory,
//   "imgBytes"   - the same JPEG's bytes,
//   "bankNum"    - the card number,
//   "confidence" - how sure the reading is, as text ("1.0": the number is taken as given).
// Settings (System properties):
//   megvii.bankcard.image   path of the card photo (any image Android decodes; it is re-encoded as JPEG)
//   megvii.bankcard.number  the number on the card
// Without either, or with an image that can't be decoded, the scan is cancelled: RESULT_CANCELED, no extras.
package com.megvii.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BankCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("megvii.bankcard.image");
        String number = System.getProperty("megvii.bankcard.number");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null && number != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            File file = new File(getCacheDir(), "bankcard.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                jpeg.writeTo(out);
                setResult(RESULT_OK, new Intent().putExtra("filePath", file.getPath()).putExtra("imgBytes", jpeg.toByteArray())
                        .putExtra("bankNum", number.replaceAll("\\s", "")).putExtra("confidence", "1.0"));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
