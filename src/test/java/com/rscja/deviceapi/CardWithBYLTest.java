/*
 * Drives the card singleton, whose balance comes from the CARD_BALANCE_SETTING system property in
 * cents. setUp sets "5000" and tearDown clears it, so each test starts from a balance of 50.00.
 * Consume gives an 18-field record, or a one-element array holding a message with the error code
 * in parentheses. getBalance reads the setting on each call, so tests can change or clear it
 * midway.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardWithBYLTest {

    private CardWithBYL card;

    @Before
    public void setUp() throws Exception {
        card = CardWithBYL.getInstance();
        assertTrue(card.init());
        System.setProperty(DeviceAPI.CARD_BALANCE_SETTING, "5000");
    }

    @After
    public void tearDown() {
        System.clearProperty(DeviceAPI.CARD_BALANCE_SETTING);
    }

    @Test
    public void openReadAndClose() {
        // "5000" cents is shown with two decimals as "50.00".
        assertEquals("50.00", card.getBalance()[0]);
        assertTrue(card.free());
    }

    @Test
    public void balanceGivesAmountLastUseAndExpiry() {
        // 123456 cents becomes "1234.56"; once the setting is cleared there is no card, so
        // getBalance gives null.
        System.setProperty(DeviceAPI.CARD_BALANCE_SETTING, "123456");
        String[] balance = card.getBalance();
        assertEquals("1234.56", balance[0]);
        assertTrue(balance[1].matches("20[0-9]{6}"));
        assertEquals("20301231", balance[2]);
        System.clearProperty(DeviceAPI.CARD_BALANCE_SETTING);
        assertNull(card.getBalance());
    }

    @Test
    public void consumeGivesRecordAndLowersBalance() {
        // Spending 12.5 from 50.00 leaves 37.50; the record keeps the balance before (field 6) and
        // the amount (field 7).
        String[] record = card.Consume(12.5f);
        assertEquals(18, record.length);
        assertEquals("50.0", record[6]);
        assertEquals("12.5", record[7]);
        assertEquals("31000000499602D2", record[3]);
        assertEquals("U39078563412", record[16]);
        assertEquals("0", record[17]);
        assertEquals("37.50", card.getBalance()[0]);
        // Confirming a consume returns its fields 4 and 9 joined together.
        assertEquals(record[4] + record[9], card.cardConsumeConfirm(record[0], record[4], record[3]));
        // The amount is formatted from the float, so 2.10f shows as "2.1"; 37.50 - 2.10 leaves
        // 35.40.
        assertEquals("2.1", card.Consume(2.10f)[7]);
        assertEquals("35.40", card.getBalance()[0]);
    }

    @Test
    public void consumeErrorsGiveTheMappedMessage() {
        // 50.01 is more than the 50.00 balance, so code -70 comes back and the balance is
        // unchanged.
        assertArrayEquals(new String[]{"余额不足(-70)"}, card.Consume(50.01f));
        assertEquals("50.00", card.getBalance()[0]);
        System.clearProperty(DeviceAPI.CARD_BALANCE_SETTING);
        // With no balance setting there is no card to spend from, which gives code -3.
        assertArrayEquals(new String[]{"请重新刷卡(-3)"}, card.Consume(1f));
    }

    @Test
    public void psamIdAndFaultCardCleaning() {
        assertEquals("100000000000", card.getPsamCardID());
        String[] record = card.Consume(1f);
        // After cleanFaultCard, confirming the earlier record gives only "(-72)" instead of the
        // joined fields.
        card.cleanFaultCard();
        assertEquals("(-72)", card.cardConsumeConfirm(record[0], record[4], record[3]));
    }
}
