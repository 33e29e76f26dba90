// Stand-in for the Megvii ID-card scanner com.megvii.id.IDCardScanActivity (a camera device; none here).
// It "scans" a card photo the user supplies and returns RESULT_OK with two byte[] extras:
//   "idcardImg"   - the card photo as a JPEG carrying the card's text in a comment,
//   "portraitImg" - a JPEG of the card's photo area (right part of the card front; the whole card if the
//                   image cannot be decoded).
// Settings (System properties):
//   megvii.idcard.image   path of the card photo (JPEG, or any image Android decodes; it is re-encoded as JPEG)
//   megvii.idcard.name    name on the card          (required)
//   megvii.idcard.number  ID number on the card     (required)
//   megvii.idcard.address address on the card      (optional, default "")
// Without the image or a required field the scan fails: RESULT_CANCELED.
//
// Text format inside "idcardImg": right after the JPEG's SOI marker (FF D8) comes one COM segment
// (FF FE, then a 2-byte big-endian length that counts itself and the payload). Its payload is UTF-8 text,
// lines separated by "\n":
//   MEGVII-IDCARD
//   name=<name>
//   id_card_number=<ID number>
//   address=<address>
// Keys are the OCR reply's field names. Values hold no line breaks (turned into spaces).
package com.megvii.id;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("megvii.idcard.image");
        String name = System.getProperty("megvii.idcard.name");
        String number = System.getProperty("megvii.idcard.number");
        String address = System.getProperty("megvii.idcard.address", "");
        try {
            if (path == null || name == null || number == null) {
                throw new IOException("set megvii.idcard.image, megvii.idcard.name and megvii.idcard.number");
            }
            byte[] card = Files.readAllBytes(new File(path).toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(card, 0, card.length);
            if (!(card.length > 2 && (card[0] & 0xff) == 0xff && (card[1] & 0xff) == 0xd8)) {
                if (bitmap == null) {
                    throw new IOException("not an image: " + path);
                }
                card = jpeg(bitmap);
            }
            // 身份证正面右侧是照片区
            byte[] portrait = bitmap == null ? card : jpeg(Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() * 62 / 100, bitmap.getHeight() * 12 / 100,
                    bitmap.getWidth() * 30 / 100, bitmap.getHeight() * 66 / 100));
            String text = "MEGVII-IDCARD\nname=" + line(name) + "\nid_card_number=" + line(number)
                    + "\naddress=" + line(address) + "\n";
            Intent data = new Intent();
            data.putExtra("idcardImg", withComment(card, text.getBytes(StandardCharsets.UTF_8)));
            data.putExtra("portraitImg", portrait);
            setResult(RESULT_OK, data);
        } catch (IOException | IllegalArgumentException e) {
            Toast.makeText(this, "身份证扫描失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String line(String value) {
        return value.replace('\r', ' ').replace('\n', ' ');
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** 在 SOI 之后插入一个 COM 段 */
    private static byte[] withComment(byte[] jpeg, byte[] text) {
        int length = text.length + 2;
        if (length > 0xffff) {
            throw new IllegalArgumentException("card text too long");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(0xff);
        out.write(0xfe);
        out.write(length >> 8);
        out.write(length & 0xff);
        out.write(text, 0, text.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }
}
