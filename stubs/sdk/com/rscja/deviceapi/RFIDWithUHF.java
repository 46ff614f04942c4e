/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): the UHF reader module. Its field holds
 * the tags of the setting rscja.uhf.tags, "EPC:TID" pairs in hex separated by commas (the TID being
 * the tag's whole TID bank), read anew at each call. The setting rscja.uhf.connected=false takes
 * the module away, so getInstance throws.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHF {

    public static final String TAGS_SETTING = "rscja.uhf.tags";
    public static final String CONNECTED_SETTING = "rscja.uhf.connected";

    public enum BankEnum {
        UII,
        TID
    }

    private static RFIDWithUHF single;
    private boolean open;

    public static synchronized RFIDWithUHF getInstance() throws ConfigurationException {
        if ("false".equals(System.getProperty(CONNECTED_SETTING))) {
            throw new ConfigurationException("UHF module not found");
        }
        if (single == null) {
            single = new RFIDWithUHF();
        }
        return single;
    }

    public synchronized boolean init() {
        open = true;
        return true;
    }

    public synchronized boolean free() {
        open = false;
        return true;
    }

    /**
     * The UII (PC word, then EPC, in hex) of the first tag in the field, or null when none
     * answers.
     */
    public synchronized String inventorySingleTag() {
        List<String[]> tags = tagsInField();
        return tags.isEmpty() ? null : bank(tags.get(0), BankEnum.UII).substring(4);
    }

    public String convertUiiToEPC(String uii) {
        return uii.length() > 4 ? uii.substring(4) : "";
    }

    /**
     * Reads cnt words from word ptr of the bank of the first tag whose filterBank bits from
     * filterPtr, filterCnt long, equal filterData; null when no such tag or words answer.
     */
    public synchronized String readData(String accessPwd, BankEnum filterBank, int filterPtr, int filterCnt,
                                        String filterData, BankEnum bank, int ptr, int cnt) {
        for (String[] tag : tagsInField()) {
            String filtered = bank(tag, filterBank);
            int from = filterPtr / 4, to = (filterPtr + filterCnt) / 4;
            if (to <= filtered.length() && filtered.substring(from, to).equalsIgnoreCase(filterData)) {
                String words = bank(tag, bank);
                return (ptr + cnt) * 4 <= words.length() ? words.substring(ptr * 4, (ptr + cnt) * 4) : null;
            }
        }
        return null;
    }

    private List<String[]> tagsInField() {
        List<String[]> tags = new ArrayList<>();
        if (!open) {
            return tags;
        }
        for (String tag : System.getProperty(TAGS_SETTING, "").split(",")) {
            String[] epcAndTid = tag.trim().split(":");
            if (epcAndTid.length == 2) {
                tags.add(epcAndTid);
            }
        }
        return tags;
    }

    /**
     * The UII bank is the CRC word, the PC word, whose top five bits give the EPC's length in
     * words, then the EPC, so the EPC starts at bit 32; the TID bank is the tag's TID.
     */
    private static String bank(String[] tag, BankEnum bank) {
        if (bank == BankEnum.TID) {
            return tag[1].toUpperCase();
        }
        String uii = String.format("%04X", (tag[0].length() / 4) << 11) + tag[0].toUpperCase();
        return String.format("%04X", crc16(uii)) + uii;
    }

    /**
     * The tag's CRC-16 over the PC and EPC: polynomial 0x1021, preset 0xFFFF, sent inverted.
     */
    private static int crc16(String hex) {
        int crc = 0xFFFF;
        for (int i = 0; i < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
