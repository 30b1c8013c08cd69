/*
 * Reads and writes a single NDEF Text record. readNfcTag takes the message from the intent's NDEF
 * extras, or from the tag's cached message when the extras are absent, and decodes the first Text
 * record with parseTextRecord. createTextRecord builds a record tagged with the Chinese language
 * code. writeTag puts a message on a tag that is already NDEF, or formats a formatable tag with
 * it.
 */
package com.solreren.uicommon.utils;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

// NFC 标签读写：一条文本记录（NDEF Text）
public class NfcUtil {

    // 读取标签里第一条文本记录，没有时为 null
    public static String readNfcTag(Intent intent) {
        // Only the first message in the extras is used, and reading the cached message needs no
        // connection to the tag.
        NdefMessage message = null;
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages != null && rawMessages.length > 0) {
            message = (NdefMessage) rawMessages[0];
        } else {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = tag == null ? null : Ndef.get(tag);
            if (ndef != null) {
                message = ndef.getCachedNdefMessage();
            }
        }
        if (message == null) {
            return null;
        }
        for (NdefRecord record : message.getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                return parseTextRecord(record.getPayload());
            }
        }
        return null;
    }

    /**
     * The status byte follows the NDEF Text layout: bit 7 flags UTF-16, and bits 0 to 5 give the
     * language code length. Status 0x02 followed by "zh" and "hi" decodes from byte 3 as UTF-8 and
     * gives "hi". A language length that runs past the end returns null.
     */
    private static String parseTextRecord(byte[] payload) {
        if (payload.length == 0) {
            return null;
        }
        boolean utf16 = (payload[0] & 0x80) != 0;
        int languageLength = payload[0] & 0x3F;
        if (1 + languageLength > payload.length) {
            return null;
        }
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
    }

    public static NdefRecord createTextRecord(String text) {
        return NdefRecord.createTextRecord(Locale.CHINA.getLanguage(), text);
    }

    /**
     * An NDEF tag is checked for writability and for room for the encoded message before the
     * write, and both branches close the connection in finally. When the tag supports Ndef, the
     * formatable branch is never reached. Any exception, or a tag with neither technology, gives
     * false.
     */
    public static boolean writeTag(NdefMessage message, Tag tag) {
        if (tag == null) {
            return false;
        }
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    if (!ndef.isWritable() || ndef.getMaxSize() < message.toByteArray().length) {
                        return false;
                    }
                    ndef.writeNdefMessage(message);
                    return true;
                } finally {
                    ndef.close();
                }
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                    return true;
                } finally {
                    formatable.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
