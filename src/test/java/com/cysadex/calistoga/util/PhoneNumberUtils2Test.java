package com.cysadex.calistoga.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberUtils2Test {
    private final PhoneNumberUtils2 utils = new PhoneNumberUtils2(RuntimeEnvironment.getApplication());

    @Test
    public void numbersAreNormalisedInTheOwnNumbersCountry() throws Exception {
        assertEquals("US", utils.getCountryCode("15551230000"));
        assertEquals("GB", utils.getCountryCode("+442071234567"));
        assertEquals("+12125550100", utils.toE164OrFallback("(212) 555-0100", "15551230000"));
        assertEquals("+442079460000", utils.toE164OrFallback("020 7946 0000", "+442071234567"));
        assertEquals("+12125550100", utils.toE164OrFallback("+1 212 555 0100", "+442071234567"));
        assertEquals("voicemail", utils.toE164OrFallback("voicemail", "15551230000"));
        assertEquals("+442079460000", utils.toE164("020 7946 0000", "44"));
    }

    @Test
    public void aCallToTheOwnNumberIsVoicemail() {
        assertFalse(utils.isNotVoicemailNumber("+15551230000", "15551230000"));
        assertTrue(utils.isNotVoicemailNumber("+12125550100", "15551230000"));
    }

    @Test
    public void secretIdCarriesNumberAndExpiry() {
        String secretId = PhoneNumberUtils2.cleanUrlParams(" sip:p=%2B15550200001&e=1300000000&s=ab12@sip.example\n");
        assertEquals("p=%2B15550200001&e=1300000000&s=ab12", secretId);
        assertEquals("+15550200001", PhoneNumberUtils2.getPParameter(secretId));
        assertEquals(1300000000L, PhoneNumberUtils2.getEParameter(secretId));
        assertEquals(-1L, PhoneNumberUtils2.getEParameter("p=%2B15550200001&s=ab12"));
        assertNull(PhoneNumberUtils2.getPParameter("p=%2B1555020000%2&s=ab12"));
    }
}
